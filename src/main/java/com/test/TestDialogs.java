/*
 * Builds sample SDK dialogs with hard-coded content so each dialog type can be exercised by hand.
 * Each static method creates or requests a dialog, fills it with fixed offers, messages or
 * violations, shows it and returns it to the caller. The featured-offer and CTA builders show the
 * dialog before filling it, while the video builder configures first and shows last. The messages
 * builder picks its content at random and hands both lists to the shared dialog manager.
 */
package com.test;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.nativex.common.Message;
import com.nativex.common.OnTaskCompletedListener;
import com.nativex.common.Violation;
import com.nativex.monetization.business.CTAOffer;
import com.nativex.monetization.business.OfferFull;
import com.nativex.monetization.dialogs.custom.CTADialog;
import com.nativex.monetization.dialogs.custom.FeaturedOfferDialog;
import com.nativex.monetization.manager.DialogManager;

import java.util.ArrayList;
import java.util.Random;

public class TestDialogs {
	/**
	 * Returns a featured-offer dialog that is already showing; the offer, description and title
	 * are applied after show(), so they change a dialog that is already on screen.
	 */
	public static Dialog showFeaturedOfferDialog(Context context){
		OfferFull offer = new OfferFull();
		offer.setDisplayName("Featured Offer");
		offer.setFeatured(true);
		offer.setFullConversionActionMessage("Some full convertion action message");
		offer.setShortConversionActionMessage("Short Convertion Action Message.");
		offer.setId(12341);
		offer.setSmallIconUrl("http://img.1mobile.com/market/i/54/02122305074427_s.png");

		
		final FeaturedOfferDialog dialog = new FeaturedOfferDialog(context);
		dialog.show();
		
		dialog.setOffer(offer);
		dialog.setOfferDescription("Featured offer description");
		dialog.setTitle("Featured Offer Title");
		
		return dialog;
	}
	
	
	/**
	 * Shows a CTA dialog with four numbered offers plus a replay entry, wires a click listener and
	 * starts the progress indicator; the returned dialog is already visible.
	 */
	public static Dialog showCTADialog(final Context context){
		final CTADialog dialog = new CTADialog(context);
		
		ArrayList<CTAOffer> ctaOffers = new ArrayList<CTAOffer>();
		CTAOffer offer1 = new CTAOffer();
		offer1.setSmallIconUrl("http://images.example/icons/game_icon_1.png");
		offer1.setDisplayName("Offer name 1");
		offer1.setShortMessage("Offer description");
		offer1.setOfferId(1);
		ctaOffers.add(offer1);
		CTAOffer offer2 = new CTAOffer();
		offer2.setSmallIconUrl("http://images.example/icons/game_icon_2.png");
		offer2.setDisplayName("Offer name 2");
		offer2.setShortMessage("Offer description");
		offer2.setOfferId(2);
		ctaOffers.add(offer2);
		CTAOffer offer3 = new CTAOffer();
		offer3.setSmallIconUrl("http://www.file-extensions.org/imgs/app-icon/128/8387/diablo-iii-icon.png");
		offer3.setDisplayName("Offer name 3");
		offer3.setShortMessage("Offer description");
		offer3.setOfferId(3);
		ctaOffers.add(offer3);
		CTAOffer offer4 = new CTAOffer();
		offer4.setDisplayName("Offer name 4");
		offer4.setShortMessage("Offer description");
		offer4.setOfferId(4);
		ctaOffers.add(offer4);
		
		CTAOffer replayOffer = new CTAOffer();
		replayOffer.setDisplayName("Replay");
		replayOffer.setShortMessage("Replay the video");
		replayOffer.setSmallIconUrl("http://images.example/icons/replay.png");
		// The negative id sets this entry apart from the real offers: the click listener below
		// removes only entries whose id is above zero, so Replay stays in the list and only shows
		// its toast.
		replayOffer.setOfferId(-1);
		ctaOffers.add(replayOffer);
		
		dialog.show();
		dialog.addOffers(ctaOffers);
		
		// When the task reports completion, the listener sets the redeemed balance to 434 in the
		// named currency; 4000 is passed to the task alongside it.
		new SleepAsyncTask(4000, new OnTaskCompletedListener() {
			@Override
			public void onTaskCompleted(String result) {
				dialog.setRedeemedBalance("Virtual Leva", "434");
			}
		});
		
		dialog.setOnOfferClickedListener(new CTADialog.OnOfferClickedListener() {
			@Override
			public void onClick(CTAOffer offer) {
				Toast.makeText(context, offer.getDisplayName(), Toast.LENGTH_SHORT).show();
				// Offers with ids 1 to 4 are removed and a progress state starts, which the user
				// ends by tapping it; id -1 (Replay) skips both steps.
				if (offer.getOfferId() > 0){
					dialog.removeOffer(offer);
					dialog.startProgress(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.stopProgress();
						}
					});
				
				}
				
			}
		});
		
		// Progress starts as soon as the dialog opens, before any offer is clicked; tapping the
		// progress view stops it.
		dialog.startProgress(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.stopProgress();
			}
		});
		
		return dialog;
	}
	
	/**
	 * Delegates to the dialog manager singleton and returns whatever dialog it shows.
	 */
	public static Dialog showNoNetrowkConnectivityDialog(Context context){
		return DialogManager.getInstance().showNoNetrowkConnectivityDialog(context);
	}
	
	/**
	 * Unlike the featured-offer builder, everything here is set before show(), so the dialog opens
	 * fully configured.
	 */
	public static Dialog showComplexVideoDialog(Context context){
		FeaturedOfferDialog dialog = new FeaturedOfferDialog(context);
		
		OfferFull offer = new OfferFull();
		offer.setDisplayName("Super Stickman Golf Trailer");
		offer.setShortConversionActionMessage("SSG Trailer.");
		offer.setSmallIconUrl("http://img.studio.example/mobile/appicons/superstickmangolf.jpg");
		
		dialog.setTitle("Earn 500 FREE Coins");
		dialog.setOffer(offer);
		dialog.setOfferDescription("Watch Super Stickman Golf trailer");
		dialog.setButtonText("Watch it now");
		
		dialog.show();
		
		return dialog;
	}
	
	
	public static Dialog showMessageDialog(Context context){
		// nextInt(6) yields 0 to 5; cases 0 to 4 each fill the lists differently, and 5 falls to
		// default, which leaves both lists empty.
		int type = new Random().nextInt(6);
		
		ArrayList<Message> messages = new ArrayList<Message>();
		ArrayList<Violation> violations = new ArrayList<Violation>();
		
		switch (type) {
		case 0:
			Message message = new Message();
			message.setDisplayName("Message Display Name");
			message.setDisplayText("Message text.");
			message.setReferenceName("Message Reference Name.");
			messages.add(message);
			Toast.makeText(context, "Message Dialog Type: 1 Message", Toast.LENGTH_SHORT).show();
			break;

			
		case 1:
			// A fresh Random draws the bound anew on every check, so the loop runs until a draw
			// from 0 to 19 is not above i. If the first draw is 0 or 1, nothing is added. Example:
			// draws 7, 3 and 1 add Message 1 and Message 2, then stop at i = 3.
			for (int i = 1; i < new Random().nextInt(20); i++) {
				message = new Message();
				message.setDisplayName("Message " + i);
				message.setDisplayText("Message " + i + " text.");
				message.setReferenceName("Message " + i + " Reference Name.");
				messages.add(message);
			}
			Toast.makeText(context, "Message Dialog Type: Multi Messages", Toast.LENGTH_SHORT).show();
			break;
			
		case 4:
			Violation violation = new Violation();
			violation.setEntity("Violation entity");
			violation.setMessage("Violation message.");
			violation.setType("Violation type.");
			violations.add(violation);
			Toast.makeText(context, "Message Dialog Type: 1 Violation", Toast.LENGTH_SHORT).show();
			break;
			
		case 2:
			for (int i = 1; i < new Random().nextInt(20); i++) {
				violation = new Violation();
				violation.setEntity("Violation " + i + " entity");
				violation.setMessage("Violation " + i + " message.");
				violation.setType("Violation " + i + " type.");
				violations.add(violation);
			}
			Toast.makeText(context, "Message Dialog Type: Multi Violations", Toast.LENGTH_SHORT).show();
			break;
			
		// Messages and violations each get their own random-length loop, so either list, or both,
		// may end up empty.
		case 3:
			for (int i = 1; i < new Random().nextInt(20); i++) {
				message = new Message();
				message.setDisplayName("Message " + i);
				message.setDisplayText("Message " + i + " text.");
				message.setReferenceName("Message " + i + " Reference Name.");
				messages.add(message);
			}
			
			for (int i = 1; i < new Random().nextInt(20); i++) {
				violation = new Violation();
				violation.setEntity("Violation " + i + " entity");
				violation.setMessage("Violation " + i + " message.");
				violation.setType("Violation " + i + " type.");
				violations.add(violation);
			}
			Toast.makeText(context, "Message Dialog Type: Multi Violations and Messages", Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(context, "Message Dialog Type: No Content", Toast.LENGTH_SHORT).show();
			
		}
		
		return DialogManager.getInstance().showMessagesDialog(context, messages, violations);
	}
}
