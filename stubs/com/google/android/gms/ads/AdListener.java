// Stand-in for the ad service's AdListener: no ad network exists here, so none of these is called.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdFailedToLoad(int errorCode) {
	}

	public void f() {
	}

	public void g() {
	}

	public void j() {
	}

	public void k() {
	}

	public void l() {
	}
}
