package cn.com.ralvilix.register.ui;

/*注册界面View功能集合*/
public interface RegisterView {
    /**
     * 弹窗通知用户
     * @param title
     * @param message
     */
    void showDialog(String title,String message);

    /**
     * 注册结果通知
     * @param result
     */
    void onRegisterResult(int result);

    /**
     * 获取验证码结果
     * @param result
     */
    void onVerifyCodeSent(int result);

    /**
     * 从xml获取string
     * @param result
     */
    String getStringRes(int result);

}
