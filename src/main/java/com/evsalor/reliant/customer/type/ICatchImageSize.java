/*
 * Holds a mutable width and height pair that defaults to 1280 by 720 when built with no arguments,
 * and prints it as "W: 1280, H: 720".
 */
package com.evsalor.reliant.customer.type;

public class ICatchImageSize {
	private int imageW = 1280;
	private int imageH = 720;
	public String toString(){
		return "W: "+imageW + ", H: " +imageH;
	}
	public ICatchImageSize(){
	}
	
	public ICatchImageSize(int imageW, int imageH){
		this.imageW = imageW;
		this.imageH = imageH;
	}
	public int getImageH() {
		return imageH;
	}
	public int getImageW() {
		return imageW;
	}
	public void setImageH(int imageH) {
		this.imageH = imageH;
	}
	public void setImageW(int imageW) {
		this.imageW = imageW;
	}
	
}
