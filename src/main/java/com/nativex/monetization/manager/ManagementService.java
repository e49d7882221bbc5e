/*
 * Lazily creates one shared instance that holds the selected-currency manager; getInstance and
 * release both lock the class, so they never interleave.
 */
package com.nativex.monetization.manager;

/**
 * Holds the managers that live for one run of the SDK; release() forgets them.
 */
public class ManagementService {
	private static ManagementService instance = null;
	private SelectedCurrencyManager selectedCurrencyManager = null;

	public static synchronized ManagementService getInstance() {
		if (instance == null) {
			instance = new ManagementService();
		}
		return instance;
	}

	public SelectedCurrencyManager getSelectedCurrencyManager() {
		return selectedCurrencyManager;
	}

	public void setSelectedCurrencyManager(SelectedCurrencyManager selectedCurrencyManager) {
		this.selectedCurrencyManager = selectedCurrencyManager;
	}

	public static synchronized void release() {
		// The held manager is released before the instance is dropped, so the next getInstance
		// starts with no manager until setSelectedCurrencyManager is called.
		if (instance != null && instance.selectedCurrencyManager != null) {
			instance.selectedCurrencyManager.release();
		}
		instance = null;
	}
}
