/*
 * Opens the privacy policy web page in an external viewer when any dialog button it is attached to
 * is pressed; if no app can handle the link, the failure is ignored.
 */
package app.backup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.garrimex.fiokalite.MainActivity;

public final class PrivacyLinkListener implements DialogInterface.OnClickListener {
   public final MainActivity activity;

   public PrivacyLinkListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Context context = this.activity;
      try {
         context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://privacy.example/privacy.html")));
      } catch (Exception ignored) {
      }
   }
}
