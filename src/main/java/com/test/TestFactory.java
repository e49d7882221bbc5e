package com.test;

import com.nativex.monetization.business.CTAOffer;

import java.util.ArrayList;

/**
 * Provides a fixed set of CTA offers for tests.
 */
public class TestFactory {
	
	public static ArrayList<CTAOffer> getCTAOffers(){
		ArrayList<CTAOffer> ctaOffers = new ArrayList<CTAOffer>();
		CTAOffer o1 = new CTAOffer();
		o1.setSmallIconUrl("http://images.example/icons/game_icon_1.png");
		o1.setDisplayName("Offer name 1");
		o1.setShortMessage("Offer description");
		// Ids start at 101 and are all positive, so a listener that removes positive ids removes
		// every one of these.
		o1.setOfferId(101);
		ctaOffers.add(o1);
		CTAOffer o2 = new CTAOffer();
		o2.setSmallIconUrl("http://images.example/icons/game_icon_2.png");
		o2.setDisplayName("Offer name 2");
		o2.setShortMessage("Offer description");
		o2.setOfferId(102);
		ctaOffers.add(o2);
		CTAOffer o3 = new CTAOffer();
		o3.setSmallIconUrl("http://www.file-extensions.org/imgs/app-icon/128/8387/diablo-iii-icon.png");
		o3.setDisplayName("Offer name 3");
		o3.setShortMessage("Offer description");
		o3.setOfferId(103);
		ctaOffers.add(o3);
		// The fourth offer has no icon URL, which covers the missing-icon case.
		CTAOffer o4 = new CTAOffer();
		o4.setDisplayName("Offer name 4");
		o4.setShortMessage("Offer description");
		o4.setOfferId(104);
		ctaOffers.add(o4);
		
		return ctaOffers;
	}
	
}
