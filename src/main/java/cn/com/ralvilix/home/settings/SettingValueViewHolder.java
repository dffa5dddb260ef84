/*
 * Fills in a settings row's value text and arrow according to the SettingType it was created with.
 * update reads each value from global sources. These are AppConfig for the refresh rate, color
 * scheme and version, NetManager for the selected quote or trade server, StartMenu for the default
 * menu, and PhoneNumHolder for the registered phone. Settings without a case leave the row
 * unchanged, and update can be called again whenever a value may have changed.
 */
package cn.com.ralvilix.home.settings;

import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.home.R;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.indicator.StartMenu;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import com.net.task.ChannelGroup;
import com.net.task.HostEntry;
import com.net.client.NetManager;

public final class SettingValueViewHolder extends SettingViewHolder {
    private TextView valueView;
    private View nextArrow;
    public SettingValueViewHolder(final View itemView, final SettingType setting) {
        super(itemView, setting);
        nextArrow = itemView.findViewById(R.id.next);
        valueView = (TextView) itemView.findViewById(R.id.value);
    }

    private void setArrowVisible(final boolean visible) {
        // INVISIBLE rather than GONE keeps the arrow's space, so the value text stays in the same
        // place across rows.
        nextArrow.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void setValue(final String value) {
        valueView.setText(value);
    }

    @Override
    public final SettingType getSetting() {
        return setting;
    }

    @Override
    public final void update() {
        switch (setting) {
            case REFRESH_RATE:
                // A rate of zero or less means no automatic refresh. Otherwise the number is
                // followed by the seconds unit, so a rate of 5 shows as 5 plus that unit.
                if (cn.com.ralvilix.indicator.AppConfig.getHqRefreshRate() <= 0) setValue(getString(R.string.not_refresh));
                else                setValue(cn.com.ralvilix.indicator.AppConfig.getHqRefreshRate() + getString(R.string.second));
                break;
            case UP_DOWN_COLOR:
                if (cn.com.ralvilix.indicator.AppConfig.getHqRedGreenFlag()) setValue(getString(R.string.red_grenn));
                else                                        setValue(getString(R.string.green_red));
                break;
            case HQ_WEBSITE:
            case TRADE_WEBSITE:
                final ChannelGroup group = NetManager.getCurrentLink();
                // Kind 1 selects the trade server list and kind 0 the quote server list of the
                // same channel group.
                final int kind = setting == SettingType.TRADE_WEBSITE ? 1 : 0;
                if(null != group) {
                    final HostEntry[] hosts = group.getOrCreate(kind).getServers();
                    final int selectedMode = group.getOrCreate(kind).getCurrentIndex();
                    // The current index picks the server, and its name is shown only if that entry
                    // is not null; with no channel group the value stays unchanged.
                    final HostEntry site = hosts[selectedMode];
                    if(null != site) {
                        setValue(site.name);
                    }
                }
                break;
            case DEFAULT_MENU:
                // Each default menu maps to a fixed label; a menu without a case leaves the
                // previous value.
                switch (StartMenu.getCurrent()) {
                    case MENU_FIRSTPAGE:
                        setValue("首页");
                        break;
                    case MENU_ZXG:
                        setValue("自选股");
                        break;
                    case MENU_POSITION:
                        setValue("持仓股");
                        break;
                    case MENU_HQ:
                        setValue("行情");
                        break;
                    case MENU_TRADE:
                        setValue("交易");
                        break;
                    default:
                        break;
                }
                break;
            case REGIST_INFO:
                if(LoginInfoChecker.isPhoneNumber(PhoneNumHolder.getPhoneNum())) {
                    final String cellPhone = PhoneNumHolder.getPhoneNum();
                    // Masks the middle of the number: characters 0 to 2 and everything from index
                    // 7 are kept, and indices 3 to 6 become four asterisks. An 11-digit number
                    // therefore shows its first three and last four digits.
                    setValue(cellPhone.substring(0,3)+"****"+ cellPhone.substring(7,cellPhone.length()));
                    setArrowVisible(true);
                } else {
                    // Without a valid number, the row shows the register prompt and no arrow.
                    setValue(getString(R.string.regist));
                    setArrowVisible(false);
                }
                break;
            case SEND_ERR_REPORT:
                setArrowVisible(false);
                break;
            case VERSION:
                setValue(cn.com.ralvilix.device.AppConfig.softVersion);
                break;
            case SERVICE:
                setValue("90001");
                break;
            default:
                break;
        }
    }
}
