/*
 * Callback that receives the newly selected login type.
 */
package cn.com.ralvilix;

import cn.com.ralvilix.account.query.LoginType;

public interface LoginTypeListener
{
    void onLoginTypeChanged(LoginType loginType);
}
