/*
 * Handles the reply to the request sent for message 25, and only onData acts. For an HttpRequest
 * it sets AppConfig.isLoggedIn, which stops code 25 from sending again, and then saves the userID
 * header value.
 */
package unnamed;

    /**
     * 获取用户信息请求回调类
     */
    class UserInfoCallback implements RequestResultListener {

        private final BookshelfMessageHandler handler;

        UserInfoCallback(BookshelfMessageHandler outer) {
            handler = outer;
        }

        /**
         * 请求失败回调
         *
         * @param obj        请求对象
         * @param resultCode 错误码
         */
        @Override
        public void onDataCode(Object obj, int resultCode) {
        }

        /**
         * @param obj 请求成功
         */
        @Override
        public void onData(Object obj) {
            if (obj instanceof HttpRequest) {
                // The flag is set before the header is read, so it turns true whatever the header
                // holds.
                AppConfig.isLoggedIn = true;

                HttpRequest requestObj = (HttpRequest) obj;
                String userId = ClientUtils.getHeaderValue(requestObj, "userID", handler.host.context);
                ClientUtils.saveUserId(userId);
            }
        }

        @Override
        public void onError(Object obj) {
        }
    }
