/*
 * Stand-in for Google Maps v2's MarkerOptions: what a marker is made of.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	String title;
	String snippet;
	LatLng position;
	BitmapDescriptor icon;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	/**
	 * In this stub the value is dropped, as in anchor and rotation; Google Maps keeps all three.
	 */
	public MarkerOptions flat(boolean flat) {
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions rotation(float rotation) {
		return this;
	}
}
