/*
 * Runs the full game edition and fills it with ads from several networks. onCreate prepares each
 * network in a fixed order: Heyzap fetching, an AdMob interstitial, then Chartboost caching. It
 * then shows one ad through Announce, initialises StartApp and starts the licence check. Announce
 * and Ads pick a network from one Math.random() draw cut into fifths, and both share the
 * startAppAd and interstitial fields. Chartboost load failures fall back to Ads and an AdMob
 * banner, and pressing back shows an ad before asking whether to exit.
 */
package de.peldatec.mario.android.full;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.VideoAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.tapjoy.TapjoyConnect;

import de.peldatec.mario.android.AppRater;
import de.peldatec.mario.android.MobileMario;

/**
 * Full version of Mobile Mario.
 */
public class MobileMarioFull extends MobileMario {

   /**
    * Set by Admobanner(), which this class calls from the interstitial load-failure callback;
    * destroyed in onDestroy().
    */
   private com.google.android.gms.ads.AdView adView;

   private Chartboost cb;
   
   @Override
   protected int getAdGroup() {
      return 10;
   }

   @Override
   public void onCreate(Bundle savedState) {

      super.onCreate(savedState);
      
      // Set after super.onCreate so this value replaces whatever the superclass set during its own
      // setup.
      limited = false;

     AppRater.app_launched(this);
     // Heyzap is started and fetched first, so content has already been requested before Announce
     // or onBackPressed ask to display it.
     Heyzap();
     // Must run before Announce: on older devices Announce reaches Ads, whose last fifth calls
     // displayInterstitial on this field.
     Admointerstitial();
     Chartboost();
     Announce();
     Startapp();
     // The licence check runs last, and its callback may clean up and exit when the user is not
     // licensed.
     LicenseCallback.check(this);

  }

public void Announce() {
   // SDK_INT above ICE_CREAM_SANDWICH_MR1 (API 15) takes the random split below, while API 15 and
   // lower go through Ads instead.
   if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
      double rand = Math.random();

      // Fifths of one draw: [0,0.2) and [0.4,0.6) show Heyzap, [0.2,0.4) and [0.6,0.8) show
      // StartApp, and [0.8,1) only connects Tapjoy; for example, 0.55 shows Heyzap and 0.85 goes
      // to tapjoy().
      if (rand < 0.2) {
         HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID",this);
         com.heyzap.sdk.ads.InterstitialAd.display(this);
      } else if (rand < 0.4) {
         startAppAd.showAd();
         // Loading right after showing requests the next StartApp ad for a later call.
         startAppAd.loadAd();
       } else if (rand < 0.6) {
          HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID",this);
          com.heyzap.sdk.ads.InterstitialAd.display(this);
      } else if (rand < 0.8) {
         startAppAd.showAd();
         startAppAd.loadAd();
      }
      else {
         tapjoy();
      }
   } else {
      Ads();
   }
}

public void tapjoy() {
   // Only opens the Tapjoy connection; no ad is displayed here.
   TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
}

   /**
    * Adds a smart banner, full width and pinned to the top, over the existing content. Only the
    * first call adds it; later calls keep the banner already shown.
    */
   public void Admobanner() {
   if (adView != null) {
      return;
   }

   RelativeLayout layout = new RelativeLayout(this);
   RelativeLayout.LayoutParams adsParams = new RelativeLayout.LayoutParams(
         RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
   // Top alignment plus full width keeps the banner as a strip across the top of the screen.
   adsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
   adsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
   // Create the adView
    adView = new com.google.android.gms.ads.AdView(this);
    adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
    // SMART_BANNER lets the banner height follow the screen size and orientation.
    adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);

   adView.loadAd(new AdRequest.Builder().build());

    addContentView(adView, adsParams);

}
   /**
    * Replaced by each Admointerstitial call and null until the first one, which onCreate makes
    * before any path can reach displayInterstitial.
    */
   private InterstitialAd interstitial;
   public void Admointerstitial() {

       // prepare the ad
       interstitial = new InterstitialAd(this);
       interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
       interstitial.loadAd(new AdRequest.Builder().build());
   }
   public void displayInterstitial() {
       // Shows the ad only once it has finished loading and otherwise does nothing; Ads then
       // starts loading a fresh one either way.
       if (interstitial.isLoaded()) {
          interstitial.show();
       }
   }
   
   private void Chartboost() {

      // Above JELLY_BEAN_MR2 (API 18) a random draw decides whether the first app id is registered
      // before the second one, while API 18 and lower register only the first id.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
         double rand = Math.random();
            // determine Chartboost insterstitials
         if (rand < 0.2) {
            cb = Chartboost.sharedChartboost();
            String appId = "YOUR_CHARTBOOST_APP_ID";
            String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
            cb.onCreate(this, appId, appSignature, chartBoostDelegate);
            cb.onStart(this);
            // Caching both locations ahead lets them be shown without waiting for a load.
            cb.cacheInterstitial("Interlevel");
            cb.cacheInterstitial("GO");
         } else if (rand < 0.4) {
            cb = Chartboost.sharedChartboost();
            String appId = "YOUR_CHARTBOOST_APP_ID";
            String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
            cb.onCreate(this, appId, appSignature, chartBoostDelegate);
            cb.onStart(this);
            cb.cacheInterstitial("Interlevel");
            cb.cacheInterstitial("GO");
         } else if (rand < 0.6) {
            cb = Chartboost.sharedChartboost();
            String appId = "YOUR_CHARTBOOST_APP_ID";
            String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
            cb.onCreate(this, appId, appSignature, chartBoostDelegate);
            cb.onStart(this);
            cb.cacheInterstitial("Interlevel");
            cb.cacheInterstitial("GO");
         } else if (rand < 0.8) {
            cb = Chartboost.sharedChartboost();
            String appId = "YOUR_CHARTBOOST_APP_ID";
            String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
            cb.onCreate(this, appId, appSignature, chartBoostDelegate);
            cb.onStart(this);
            cb.cacheInterstitial("Interlevel");
            cb.cacheInterstitial("GO");
         }
         else {
            cb = Chartboost.sharedChartboost();
         }

            // Runs after every branch of the random split, so on newer devices the second id is
            // the last one passed to onCreate.
            String appId = "YOUR_SECOND_CHARTBOOST_APP_ID";
            String appSignature = "YOUR_SECOND_CHARTBOOST_APP_SIGNATURE";
            cb.onCreate(this, appId, appSignature,    chartBoostDelegate);
            cb.onStart(this);
            cb.cacheInterstitial("Interlevel");
            cb.cacheInterstitial("GO");

      } else {
            cb = Chartboost.sharedChartboost();
            String appId = "YOUR_CHARTBOOST_APP_ID";
            String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
            cb.onCreate(this, appId, appSignature,    chartBoostDelegate);
            cb.onStart(this);
            cb.cacheInterstitial("Interlevel");
            cb.cacheInterstitial("GO");
      }
   
   }
   /**
    * Receives Chartboost events for every onCreate above; it allows all requests and displays, and
    * only the failure callbacks act.
    */
   private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {

      
      @Override

      public boolean shouldRequestInterstitial(String location) {

          return true;

      }

      @Override

      public void didCacheInterstitial(String location) {

      }

      @Override
      public boolean shouldDisplayInterstitial(String location) {
          return true;
      }
      @Override

      public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    	  // A failed Chartboost interstitial falls back to another network through Ads and also
    	  // adds the AdMob banner.
    	  Ads();
    	  Admobanner();
      }

      @Override

      public void didDismissInterstitial(String location) {

      }

      @Override

      public void didCloseInterstitial(String location) {

      }

      @Override

      public void didClickInterstitial(String location) {

      }

      @Override

      public void didShowInterstitial(String location) {

      }

      @Override
      public void didFailToRecordClick(String uri, CBError.CBClickError error) {

      }
      @Override
      public boolean shouldDisplayLoadingViewForMoreApps() {
          return true;
      }
      @Override
      public boolean shouldRequestMoreApps() {
          return true;
      }

      @Override
      public boolean shouldDisplayMoreApps() {
          return true;
      }

      @Override
      public void didFailToLoadMoreApps(CBError.CBImpressionError error) {
    	  // More-apps failures only fall back to Ads, without adding a banner.
    	  Ads();
      }
      @Override
      public void didCacheMoreApps() {

      }

      @Override
      public void didDismissMoreApps() {

      }

      @Override
      public void didCloseMoreApps() {

      }

      @Override
      public void didClickMoreApps() {

      }

      @Override
      public void didShowMoreApps() {

      }
      @Override
      public boolean shouldPauseClickForConfirmation(
              Chartboost.CBAgeGateConfirmation callback) {
          // Returning false lets clicks go ahead without pausing for an age confirmation.
          return false;
      }

      @Override
      public boolean shouldRequestInterstitialsInFirstSession() {
          // True allows interstitial requests even in the app's first session.
          return true;
      }
      
   };
 
   private void Heyzap() {
	   HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID",this);
	   // Fetched here and shown later by the display calls in Announce and Ads, which start Heyzap
	   // again before displaying.
	   com.heyzap.sdk.ads.InterstitialAd.fetch();
      VideoAd.fetch();
   }   
   
   
  private void Startapp() {
      StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);
  }
  /**
   * Built during field initialization with this activity and shared by Announce and Ads, which
   * both show it and then reload it.
   */
  private StartAppAd startAppAd = new StartAppAd(this);
   private void Ads() {
         double rand = Math.random();
         // Uses the same fifths as Announce, except the last fifth shows the AdMob interstitial
         // instead of connecting Tapjoy; for example, 0.9 calls displayInterstitial.
         if (rand < 0.2) {
        	 HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID",this);
 			com.heyzap.sdk.ads.InterstitialAd.display(this);
        } else if (rand < 0.4) {
        	startAppAd.showAd();
    		startAppAd.loadAd();
         } else if (rand < 0.6) {
        	 HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID",this);
  			com.heyzap.sdk.ads.InterstitialAd.display(this);
         } else if (rand < 0.8) {
        	startAppAd.showAd();
        	startAppAd.loadAd();
         }
         else {
        	 displayInterstitial();
         }
         // Runs after every branch and replaces the interstitial with a newly loading one, so a
         // later draw in the last fifth can show it once loaded.
         Admointerstitial();
   }  @Override
   public void onDestroy() {
      if (adView != null) {
         // The banner exists only after a Chartboost interstitial failed, hence the null check,
         // and it is destroyed before the activity's own teardown.
         adView.destroy();
      }
      super.onDestroy();
   }
   @Override
   public void onResume() {
      super.onResume();
      
   }
   @Override
   protected void onStart() {
      super.onStart();
      
   }
   @Override
   public void onPause() {
      super.onPause();
   }
   
   @Override
	   public void onBackPressed() {
		   
		   // A fetched Heyzap video takes priority; otherwise Ads picks another network.
		   if (VideoAd.isAvailable()) {
        		VideoAd.display(this);
        	}
        	else {
		   Ads();
        	}
	   // super.onBackPressed is never called, so back never closes the activity by itself; only
	   // Yes leaves, by ending the process with System.exit(0).
	   new AlertDialog.Builder(this) 
          .setTitle(lookupResource("msg_reallyExit", "string")) 
          .setCancelable(false)
          .setPositiveButton("Yes", new DialogInterface.OnClickListener() { 
          @Override
          public void onClick(DialogInterface dialog, int id) { 
          System.exit(0); 
          } 
          })
          .setNegativeButton("No", null) 
          .show();
       }

   
}
