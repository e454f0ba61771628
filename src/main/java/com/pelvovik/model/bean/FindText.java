/*
 * Holds a parsed response tree: a request id, a data block with task id, status, result text,
 * error message and a list of detail items. getTextNode turns that list into TextNode objects.
 * Each item's sentence has its punctuation stripped, and its start and end millisecond values go
 * through MiscUtils.ms2s.
 */
package com.pelvovik.model.bean;

import androidx.annotation.Keep;

import com.pelvovik.model.TextNode;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

@Keep
public class FindText {
    private static final String TAG = "FindText";
    private ResponseBean Response;

    public ResponseBean getResponse() {
        return this.Response;
    }

    /**
     * Java's \p{Punct} matches ASCII punctuation only, so "Hello, world!" becomes "Hello world",
     * while non-ASCII marks pass through unchanged. A null word throws NullPointerException.
     */
    private static String removePunctuation(String word) {
        word = word.replaceAll("[\\p{Punct}]", "");

        return word;
    }

    /**
     * Returns null, not an empty list, when the response, its data or its detail list is missing.
     * An empty detail list gives an empty list. Otherwise there is one node per item, in the same
     * order.
     */
    public List<TextNode> getTextNode() {
        if (Response == null || Response.getData() == null || Response.getData().getResultDetail() == null) {
            return null;
        }
        List<TextNode> list = new ArrayList<>();
        List<ResultDetailItem> resultDetailItemList = Response.getData().getResultDetail();
        // The size is read once, so the detail list must not change while the loop runs.
        int count = resultDetailItemList.size();
        for (int i = 0; i < count; i++) {
            ResultDetailItem item = resultDetailItemList.get(i);
            String finalSentence = item.getFinalSentence();
            String s = removePunctuation(finalSentence);
            // Times reach TextNode only through ms2s, and the sentence only in its
            // punctuation-free form.
            TextNode textNode = new TextNode(MiscUtils.ms2s(item.getStartMs()), MiscUtils.ms2s(item.getEndMs()), s);
            list.add(textNode);
        }
        return list;
    }

    public void setResponse(ResponseBean Response) {
        this.Response = Response;
    }

    @Keep
    public static class ResponseBean {
        private DataBean Data;
        private String RequestId;

        public DataBean getData() {
            return Data;
        }

        public String getRequestId() {
            return RequestId;
        }

        public void setData(DataBean Data) {
            this.Data = Data;
        }

        public void setRequestId(String RequestId) {
            this.RequestId = RequestId;
        }

        /**
         * Of these fields, only ResultDetail is read by getTextNode. The rest are set and read
         * only through their accessors and toString.
         */
        @Keep
        public static class DataBean {
            private int TaskId;
            private int Status;
            private String StatusStr;
            private String Result;
            private String ErrorMsg;
            private List<ResultDetailItem> ResultDetail;

            public int getTaskId() {
                return TaskId;
            }

            public int getStatus() {
                return Status;
            }

            public String getStatusStr() {
                return StatusStr;
            }

            public String getResult() {
                return Result;
            }

            public String getErrorMsg() {
                return ErrorMsg;
            }

            public List<ResultDetailItem> getResultDetail() {
                return ResultDetail;
            }

            public void setTaskId(int TaskId) {
                this.TaskId = TaskId;
            }

            public void setStatus(int Status) {
                this.Status = Status;
            }

            public void setStatusStr(String StatusStr) {
                this.StatusStr = StatusStr;
            }

            public void setResult(String Result) {
                this.Result = Result;
            }

            public void setErrorMsg(String ErrorMsg) {
                this.ErrorMsg = ErrorMsg;
            }

            public void setResultDetail(List<ResultDetailItem> ResultDetail) {
                this.ResultDetail = ResultDetail;
            }

            /**
             * ResultDetail is printed through the list's own toString, wrapped in quotes like the
             * string fields.
             */
            @Override
            public String toString() {
                return "DataBean{" +
                        "TaskId=" + TaskId +
                        ", Status=" + Status +
                        ", StatusStr='" + StatusStr + '\'' +
                        ", Result='" + Result + '\'' +
                        ", ResultDetail='" + ResultDetail + '\'' +
                        ", ErrorMsg='" + ErrorMsg + '\'' +
                        '}';
            }
        }
    }
}
