/*
 * Markets with short string codes; a static block fills codeMap from each constant's code once
 * every constant exists.
 */
package cn.com.ralvilix.quote;

import java.util.HashMap;

/**
 * 市场
 */
public enum Market {
	HUSHEN("hs"),	//大A
	HONGKONG("hk"),
	HGT("hgt");
	
	public String code;
    private static HashMap<String, Market> codeMap = new HashMap<>();
    
	private Market(String code) {
		this.code = code;
	}

	static {
        for (Market market : values()) {
            codeMap.put(market.code, market);
        }
    }
}
