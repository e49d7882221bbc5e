/*
 * Holds the list of virtual currencies and a selected index, with one instance stored on
 * ManagementService. getInstance returns that stored instance, or creates and stores a new one if
 * none is set. Lookups index straight into the list, so an empty list or an out-of-range index
 * throws.
 */
package com.nativex.monetization.manager;

import com.nativex.monetization.business.VirtualCurrency;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the list of virtual currencies and the index of the selected one.
 */
public class SelectedCurrencyManager {

	/**
	 * This index is not checked or reset by setCurrencies, so a shorter new list can leave it out
	 * of range.
	 */
	private int selectedIndex;//first entry
	private List<VirtualCurrency> currencies;
	
	private SelectedCurrencyManager(){
		selectedIndex=0;
		currencies=new ArrayList<VirtualCurrency>();		
	}
	
	public static synchronized SelectedCurrencyManager getInstance(){
		SelectedCurrencyManager instance=ManagementService.getInstance().getSelectedCurrencyManager();
		if(instance==null){
			instance=new SelectedCurrencyManager();
			ManagementService.getInstance().setSelectedCurrencyManager(instance);
		}
		return instance;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show up here, and release()
	 * clears the caller's list.
	 */
	public void setCurrencies(List<VirtualCurrency> currencies){
		this.currencies=currencies;
	}
	
	public List<VirtualCurrency> getCurrencies(){
		return new ArrayList<VirtualCurrency>(currencies);
	}
	
	public int getSelectedCurrencyIndex(){
		return selectedIndex;
	}
	
	public VirtualCurrency getSelectedCurrency(){
		return currencies.get(selectedIndex);
	}
	/**
	 * Returns the first currency flagged as default, else the first entry, which throws on an
	 * empty list.
	 */
	public VirtualCurrency getDefaultCurrency(){
		for (VirtualCurrency vc : currencies)
			if (vc.getIsDefault())
				return vc;
		return currencies.get(0); // didn't find the one marked as default
	}
	
	public int getDefaultCurrencyIndex(){
		for (int i = 0; i < currencies.size(); i++)
			if (currencies.get(i).getIsDefault())
				return i;
		return 0; // default to 0
	}
	
	public void setSelectedCurrencyIndex(int index){
		this.selectedIndex=index;
	}
	
	public VirtualCurrency getCurrencyAt(int pos){
		return currencies.get(pos);
	}
	
	public void release(){
		currencies.clear();
	}
}
