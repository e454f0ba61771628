/*
 * Carries a flag, a type string and a message about whether to show a window, plus one nested
 * warranty entry with a title, image address, detail path, extra path parameters and a sort
 * number. Both classes are plain holders with getters and setters and no logic, so any value,
 * including null, is stored and returned as given.
 */
package com.altavan.sportdv.bean;

public class WarrantyDataBean {

    /**
     * Stored as an int, not a boolean; no allowed values are defined or checked here.
     */
    private int isShowWin;
    private String showWinType;
    private String  noWinMessage;;
    private WarrantyBean warranty;

    public int getIsShowWin() {
        return isShowWin;
    }

    public String getNoWinMessage() {
        return noWinMessage;
    }

    public String getShowWinType() {
        return showWinType;
    }

    public WarrantyBean getWarranty() {
        return warranty;
    }

    public void setIsShowWin(int isShowWin) {
        this.isShowWin = isShowWin;
    }

    public void setNoWinMessage(String noWinMessage) {
        this.noWinMessage = noWinMessage;
    }

    public void setShowWinType(String showWinType) {
        this.showWinType = showWinType;
    }

    public void setWarranty(WarrantyBean warranty) {
        this.warranty = warranty;
    }

    /**
     * Static, so instances can be created on their own without an outer WarrantyDataBean.
     */
    public static class WarrantyBean {

        private String detailPath;
        private String detailPathExpandParams;
        private String imgUrl;
        /**
         * Reads as 0 when never set.
         */
        private int sortNum;
        private String title;

        public String getDetailPath() {
            return detailPath;
        }

        public String getDetailPathExpandParams() {
            return detailPathExpandParams;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public int getSortNum() {
            return sortNum;
        }

        public String getTitle() {
            return title;
        }

        public void setDetailPath(String detailPath) {
            this.detailPath = detailPath;
        }

        public void setDetailPathExpandParams(String detailPathExpandParams) {
            this.detailPathExpandParams = detailPathExpandParams;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setSortNum(int sortNum) {
            this.sortNum = sortNum;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
