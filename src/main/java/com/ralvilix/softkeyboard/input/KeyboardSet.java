/*
 * Builds StockKeyboard layouts on demand for the mode given at construction and keeps one field
 * per layout. A caller sets keyboardType and then calls selectKeyboard. On first use of a type it
 * creates that layout, afterwards it reuses it, and either way it points currentKeyboard at it.
 * Password number keys are shuffled on every selection, and isLetterKey is a standalone check for
 * a single letter.
 */
package com.ralvilix.softkeyboard.input;

import android.content.Context;
import android.inputmethodservice.Keyboard;

import java.util.List;

import com.ralvilix.softkeyboard.KeyboardType;
import com.ralvilix.softkeyboard.R;

/**
 * 键盘集合封装类
 *
 */
public final class KeyboardSet {
	Context mContext = null;
	/**
	 * Passed unchanged to every StockKeyboard built here; it is -1 only until the constructor
	 * assigns it.
	 */
	private int keyboardMode = -1;
	KeyboardSet(Context aContext,int mode){
		this.mContext = aContext;
		this.keyboardMode = mode;
	}
	//数字键盘
	StockKeyboard numberKeyboard;
	//字母键盘
	StockKeyboard abcKeyboard;
	//纯股票代码
	private StockKeyboard stockCodePureNumKeyboard;
	//纯数字键盘
	private StockKeyboard pureNumberKeyboard;
	//股票代码数字键盘
	StockKeyboard stockCodeNumKeyboard;
	//股票代码字母键盘
	StockKeyboard stockCodeAbcKeyboard;
	//价格键盘
	private StockKeyboard priceKeyboard;
	//交易数量键盘
	private StockKeyboard volumeKeyboard;
	//密码数字键盘
	StockKeyboard passwordNumberKeyboard;
	//密码字母键盘
	StockKeyboard passwordAbcKeyboard;

	StockKeyboard currentKeyboard;

	public KeyboardType keyboardType;

	//获取指定的键盘
	final void selectKeyboard(){
		// keyboardType must be set first, because a switch on a null enum throws
		// NullPointerException.
		switch (this.keyboardType){
			case KEYBOARD_TYPE_VOLUME :{
				if(this.volumeKeyboard == null){
					this.volumeKeyboard = new StockKeyboard(this.mContext, R.xml.keyboard_volume, this.keyboardMode);
				}
				this.currentKeyboard = this.volumeKeyboard;
			}break;
			case KEYBOARD_TYPE_PRICE :{
				if(this.priceKeyboard == null){
					this.priceKeyboard = new StockKeyboard(this.mContext, R.xml.keyboard_price, this.keyboardMode);
				}
				this.currentKeyboard = this.priceKeyboard;
			}break;
			case KEYBOARD_TYPE_PURE_NUMBER :{
				if(this.pureNumberKeyboard == null){
					this.pureNumberKeyboard = new StockKeyboard(this.mContext, R.xml.keyboard_pure_number, this.keyboardMode);
				}
				this.currentKeyboard = this.pureNumberKeyboard;
			}break;
			case KEYBOARD_TYPE_STOCKCODE_PURENUM: {
				if(this.stockCodePureNumKeyboard == null){
					this.stockCodePureNumKeyboard = new StockKeyboard(this.mContext, R.xml.keyboard_stockcode_purenum, this.keyboardMode);
				}
				this.currentKeyboard = this.stockCodePureNumKeyboard;
			}
			break;
			// Cached separately from passwordNumberKeyboard, so the keys of this instance are
			// never shuffled.
			case KEYBOARD_TYPE_NUMBER : {
				if(this.numberKeyboard == null){
					this.numberKeyboard = new StockKeyboard(this.mContext, R.xml.keyboard_password_number, keyboardMode);
				}
				this.currentKeyboard = this.numberKeyboard;
			}break;
			case KEYBOARD_TYPE_ABC : {
				if(this.abcKeyboard == null){
					this.abcKeyboard = new StockKeyboard(this.mContext, R.xml.keyboard_abctonumber, keyboardMode);
				}
				this.currentKeyboard = this.abcKeyboard;
			}break;
			case KEYBOARD_TYPE_STOCKCODE_ABC : {
				// Unlike the other cases, this one builds a new keyboard on every selection
				// instead of reusing a cached one.
				this.stockCodeAbcKeyboard = new StockKeyboard(this.mContext,R.xml.keyboard_abctonumber , keyboardMode);
				this.currentKeyboard = stockCodeAbcKeyboard;
			}break;
			case KEYBOARD_TYPE_PASSWORD_NUMBER : {
				if( this.passwordNumberKeyboard == null){
					this.passwordNumberKeyboard = new StockKeyboard(this.mContext, R.xml.keyboard_password_number, keyboardMode);
				}
				this.currentKeyboard = this.passwordNumberKeyboard;
				//密码键盘打乱顺序
				StockKeyboard keyboard = this.passwordNumberKeyboard;
				if (keyboard != null) {
					List<Keyboard.Key> keys = keyboard.getKeys();
					int size = keys.size();
					// Performs size random swaps of code and label. A pick that hits a special key
					// is retried, and k1 equal to k2 leaves the keys unchanged. The cached
					// keyboard is reused, so each selection shuffles the previous order further.
					// Example: if index 2 holds label 3 with code 51 and index 5 holds label 6
					// with code 54, one swap makes index 2 show 6 and send 54.
					for (int i = 0; i < size; i++) {
						while (true) {
							int k1 = (int) (Math.random() * size);

							int k2 = (int) (Math.random() * size);

							int v1 = keys.get(k1).codes[0];
							int v2 = keys.get(k2).codes[0];
							// Special keys keep their positions; only the other keys move.
							if (isSpecialKey(v1) || isSpecialKey(v2)) {
								continue;
							}
							CharSequence os = keys.get(k1).label;
							keys.get(k1).codes[0] = v2;
							keys.get(k1).label = keys.get(k2).label;
							keys.get(k2).codes[0] = v1;
							keys.get(k2).label = os;
							break;
						}
					}
				}
			}break;
			case KEYBOARD_TYPE_PASSWORD_ABC : {
				if(this.passwordAbcKeyboard == null){
					this.passwordAbcKeyboard = new StockKeyboard(this.mContext, R.xml.keyboard_password_abc, keyboardMode);
				}
				this.currentKeyboard = this.passwordAbcKeyboard;
			}break;
			default: {
				if(this.stockCodeNumKeyboard == null){
					this.stockCodeNumKeyboard = new StockKeyboard(this.mContext, R.xml.keyboard_stockcode_num, keyboardMode);
				}
				this.currentKeyboard = this.stockCodeNumKeyboard;
				// Any type not listed above falls back to the stock-code number layout, and
				// keyboardType is rewritten to match.
				this.keyboardType = KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM;
			}break;
		}
	}

	/**
	 * 判定是否特殊键
	 */
	private boolean isSpecialKey(int keyVal) {
		// Compares the key code as a decimal string, so each resource string must hold the code as
		// digits; -1 also counts as special.
		String key = String.valueOf(keyVal);
		if (key.equals(this.mContext.getResources().getString(R.string.keyboard_code_next))
				|| key.equals(this.mContext.getResources().getString(R.string.keyboard_code_del))
				|| key.equals(this.mContext.getResources().getString(R.string.keyboard_code_hide))
				|| key.equals(this.mContext.getResources().getString(R.string.keyboard_code_clear))
				|| key.equals("-1")
				|| key.equals(this.mContext.getResources().getString(R.string.keyboard_code_null))
				|| key.equals(this.mContext.getResources().getString(R.string.keyboard_code_switch))) {
			return true;
		}
		return false;
	}
	/**
	 * Wrapping the lowercased key in commas means only one whole letter matches: A and a match,
	 * while ab or an empty string do not.
	 */
	final static boolean isLetterKey(String key){
		String origin = ",a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z,";
		return origin.indexOf("," + key.toLowerCase() + ",")!=-1;
	}

}
