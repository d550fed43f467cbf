// Stand-in: the obfuscated spelling of AdListener (InterstitialListener extends it and is used as an AdListener).
package com.google.android.gms.ads;

public class a_2 extends AdListener {
}
