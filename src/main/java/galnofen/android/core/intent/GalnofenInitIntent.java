package galnofen.android.core.intent;

import android.content.Intent;
import android.net.Uri;

import galnofen.android.core.GalnofenContext;

public class GalnofenInitIntent extends Intent {

  public static final String ACTION = "galnofen.android.core.intent.action.BOOT";

  public GalnofenInitIntent(GalnofenContext context) {
    super();
    String pckg = context.getPackageName();
    setAction(GalnofenInitIntent.ACTION);
    setData(Uri.parse("galnofen://" + pckg + ".boot"));
  }
}
