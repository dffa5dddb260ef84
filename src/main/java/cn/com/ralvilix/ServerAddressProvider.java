/*
 * Maps a numeric server selector to a fixed label of comma-separated name:host:port entries;
 * values 1 and 2 have their own labels, and every other value, including 0, gets the default one.
 */
package cn.com.ralvilix;

import cn.com.ralvilix.common.LabelProvider;

public final class ServerAddressProvider implements LabelProvider{
    @Override
    public final String getLabel(int serverAddress) {
        String label;
        switch (serverAddress){
            case 1:
                label = "北京移动:203.0.113.1:9002,北京电信:203.0.113.2:9002,北京联通:203.0.113.3:9002";
                break;
            case 2:
                label = "推送:203.0.113.4:9003";
                break;
            default:
                label = "主站A:203.0.113.5:9001";
                break;
        }
        return label;
    }
}
