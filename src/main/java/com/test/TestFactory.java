/*
 * Builds a fresh list of four sample CTA offers on each call, so a caller may change or empty it
 * without affecting later calls.
 */
package com.test;

import com.nativex.monetization.business.CTAOffer;

import java.util.ArrayList;

public class TestFactory {
	
	public static ArrayList<CTAOffer> getCTAOffers(){
		ArrayList<CTAOffer> ctaOffers = new ArrayList<CTAOffer>();
		CTAOffer offer1 = new CTAOffer();
		offer1.setSmallIconUrl("http://images.example/icons/game_icon_1.png");
		offer1.setDisplayName("Offer name 1");
		offer1.setShortMessage("Offer description");
		// Ids run from 101 to 104, all positive, unlike the replay entry's -1 in the dialog
		// builders.
		offer1.setOfferId(101);
		ctaOffers.add(offer1);
		CTAOffer offer2 = new CTAOffer();
		offer2.setSmallIconUrl("http://images.example/icons/game_icon_2.png");
		offer2.setDisplayName("Offer name 2");
		offer2.setShortMessage("Offer description");
		offer2.setOfferId(102);
		ctaOffers.add(offer2);
		CTAOffer offer3 = new CTAOffer();
		offer3.setSmallIconUrl("http://www.file-extensions.org/imgs/app-icon/128/8387/diablo-iii-icon.png");
		offer3.setDisplayName("Offer name 3");
		offer3.setShortMessage("Offer description");
		offer3.setOfferId(103);
		ctaOffers.add(offer3);
		// The fourth offer gets no icon URL, so its icon field stays at whatever a new CTAOffer
		// holds.
		CTAOffer offer4 = new CTAOffer();
		offer4.setDisplayName("Offer name 4");
		offer4.setShortMessage("Offer description");
		offer4.setOfferId(104);
		ctaOffers.add(offer4);
		
		return ctaOffers;
	}
	
}
