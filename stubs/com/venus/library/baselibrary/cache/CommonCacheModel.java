// Stand-in for the maker's base SDK: the app's common config from the backend, kept in SPUtil.
package com.venus.library.baselibrary.cache;

import com.venus.library.util.storage.SPUtil;

public class CommonCacheModel {
    private static final String KEY = "common_config";
    private static final CommonCacheModel instance = new CommonCacheModel();

    public static class CommonConfig {
        public String brandName;
        public String userPactUrl;
        public String privacyPactUrl;
        public String completeInfo;
        public String supportPhone;
    }

    public static CommonCacheModel getInstance() {
        return instance;
    }

    public CommonConfig getCommonConfig() {
        CommonConfig config = SPUtil.INSTANCE.getObject(KEY, CommonConfig.class);
        return config != null ? config : new CommonConfig();
    }

    public void saveCommonConfig(CommonConfig config) {
        SPUtil.INSTANCE.saveObject(KEY, config);
    }
}
