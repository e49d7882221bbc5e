/*
 * Subclass of ServerRequestManager whose session, offer, click, action, balance, currency, history
 * and pending-request overrides all have empty bodies, so calls through it send nothing and notify
 * no listener. Only release does work, by delegating to the base class. Each @Override ties a
 * signature to a base method, so renaming or changing one there breaks compilation here.
 */
package com.test;

import android.content.Context;

import com.nativex.common.OnTaskCompletedListener;
import com.nativex.monetization.business.CTAOffer;
import com.nativex.monetization.business.GetDeviceBalanceResponseData;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.communication.requests.EndSessionRequest;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.CurrencyListenerBase;
import com.nativex.monetization.listeners.OnGetCTAOffersCompletedListener;
import com.nativex.monetization.listeners.ProcessCompleteListener;
import com.nativex.monetization.listeners.ResponseListener;
import com.nativex.monetization.manager.OfferDownloadParams;

public class DummyServerRequestManager extends ServerRequestManager
{

	/**
	 * Empty: no session is created, and sdkResult and referrerUniqueId are ignored.
	 */
	@Override
	public void createSession(SDKResult sdkResult, Integer referrerUniqueId)
	{
	}
	
	/**
	 * The listener is never called, so callers must not wait on its completion.
	 */
	@Override
	public void createSession(OnTaskCompletedListener listener, SDKResult sdkResult,
			Integer referrerUniqueId)
	{
	}

	@Override
	public void createSession()
	{
	}

	/**
	 * completeListener is never invoked, so no offers ever arrive.
	 */
	@Override
	public void getQualifiedOffers(Context context, OfferDownloadParams offerDownloadParams,
			ProcessCompleteListener completeListener)
	{
	}

	@Override
	public void getFeaturedOffer(Context context, OnTaskCompletedListener onTaskCompletedListener)
	{
	}

	@Override
	public void getFeaturedOffer(Context context)
	{
	}

	@Override
	public void getFeaturedOfferBanner()
	{
	}

	@Override
	public void getFeaturedOfferBanner(OnTaskCompletedListener listener)
	{
	}

	@Override
	public void saveOfferClick(Context context, OfferBasic offer, Integer status,
			OnTaskCompletedListener onTaskCompletedListener)
	{
	}

	@Override
	public void saveOfferClick(Context context, OfferBasic offer, Integer status)

	{
	}

	@Override
	public void actionTaken(String advertiserId, Context context,
			OnTaskCompletedListener onActionCompletedListener)
	{
	}

	@Override
	public void actionTaken(String advertiserId, Context context)
	{
	}

	/**
	 * Replaces the base class handling of this protected hook with nothing.
	 */
	@Override
	protected void handleEndSession(EndSessionRequest request)
	{
	}

	@Override
	public void endSession()
	{
	}

	/**
	 * saveRequest is ignored; nothing is kept for later.
	 */
	@Override
	public void endSession(OnTaskCompletedListener onTaskCompletedListener, boolean saveRequest)
	{

	}

	/**
	 * Neither listener ever receives a balance.
	 */
	@Override
	public void getDeviceBalance(Context context, CurrencyListenerBase currencyListener,
			OnTaskCompletedListener onTaskCompletedListener, boolean userVisibleAction)
	{
	}

	@Override
	public void getDeviceBalanceAndCache(Context context, ResponseListener responseListener)
	{
	}

	/**
	 * No currency is redeemed and responseListener is never called.
	 */
	@Override
	public void redeemCurrencyAndCache(Context context,
			GetDeviceBalanceResponseData getDeviceBalanceResponseData,
			ResponseListener responseListener)
	{
	}

	@Override
	public void getDeviceBalance(Context context, CurrencyListenerBase currencyListener,
			boolean userVisibleAction)
	{
	}

	@Override
	public void redeemCurrency(GetDeviceBalanceResponseData getDeviceBalanceResponseData,
			CurrencyListenerBase currencyListener, Context context,
			OnTaskCompletedListener onTaskCompletedListener, boolean userVisibleAction)
	{
	}

	@Override
	public void redeemCurrency(GetDeviceBalanceResponseData getDeviceBalanceResponseData,
			CurrencyListenerBase currencyListener, Context context, boolean userVisibleAction)
	{
	}

	@Override
	public void getHistory(Context context, OnTaskCompletedListener onTaskCompletedListener)
	{
	}

	@Override
	public void getCTAOffers(long entityId, OnGetCTAOffersCompletedListener onGetCTAListener)
	{
	}

	@Override
	public void ctaOfferClick(CTAOffer offer, OnTaskCompletedListener onTaskCompletedListener)
	{
	}

	@Override
	public void getNonRewardFeaturedOffer(Context context)
	{
	}

	@Override
	public void getNonRewardFeatuedOffer(Context context,
			OnTaskCompletedListener onTaskCompletedListener)
	{
	}

	@Override
	public void nonRewardSaveOfferClick(Context context, OfferBasic offer, Integer status)

	{
	}

	@Override
	public void nonRewardSaveOfferClick(Context context, OfferBasic offer, Integer status,
			OnTaskCompletedListener onTaskCompletedListener)
	{
	}

	/**
	 * Nothing queued is sent.
	 */
	@Override
	public void executePendingRequests()
	{
	}

	@Override
	public void release()
	{
		// The only override that reaches the base class, so its release cleanup still runs.
		super.release();
	}
}
