package com.norvidor.honyar.net.data;

import java.util.List;

/** Reply of the RM template search (code 200 ok). */
public class SearchRmTemResult extends HttpBaseResult {
    private List<CloudRmTempInfo> list;

    public List<CloudRmTempInfo> getList() {
        return list;
    }

    /** One shared template; template "0" is an AC code file (.gz), any other a zipped remote. */
    public static class CloudRmTempInfo {
        private String num_download;
        private String user;
        private String factory;
        private String type;
        private String model;
        private String template;
        private String path;

        public String getNum_download() {
            return num_download;
        }

        public String getUser() {
            return user;
        }

        public String getFactory() {
            return factory;
        }

        public String getType() {
            return type;
        }

        public String getModel() {
            return model;
        }

        public String getTemplate() {
            return template;
        }

        public String getPath() {
            return path;
        }
    }
}
