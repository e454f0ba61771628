/*
 * Builds the text message for one speech synthesis request. It writes header lines separated by
 * CRLF: a fresh request id, the content type, a timestamp and the path. After a blank line comes
 * an SSML document naming the voice's locale and short name. The builder collects the text, voice,
 * format, word-boundary flag and style, and build copies them into an SSML whose only mutable part
 * is the style. value() escapes the text and, when a style is set, wraps it in an express-as
 * element inside a neutral prosody element.
 */
package com.alvaza.tts.model;

import com.alvaza.tts.constant.OutputFormat;
import com.alvaza.tts.util.Tools;

/**
 * One synthesis request: the text, the voice that speaks it, an optional speaking style and
 * output format, written as the SSML message the service takes.
 */
public class SSML {
    private final String text;
    private final Voice voice;
    private final OutputFormat outputFormat;
    private final boolean wordBoundaryEnabled;
    /**
     * Not final, so setStyle can change it after build; null leaves the text unwrapped.
     */
    private String style;

    private SSML(Builder builder) {
        text = builder.text;
        voice = builder.voice;
        outputFormat = builder.outputFormat;
        wordBoundaryEnabled = builder.wordBoundaryEnabled;
        style = builder.style;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Voice getVoice() {
        return voice;
    }

    public OutputFormat getOutputFormat() {
        return outputFormat;
    }

    public boolean isWordBoundaryEnabled() {
        return wordBoundaryEnabled;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * Each call makes a new request id and timestamp, so two calls give different messages. The
     * voice must be set, or getLocale throws a NullPointerException. The text a<b with style
     * cheerful becomes an express-as element with style cheerful around a&lt;b.
     */
    public String value() {
        String body = escape(text);
        if (style != null) {
            body = "<mstts:express-as style=\"" + style + "\">" + body + "</mstts:express-as>";
        }
        return "X-RequestId:" + Tools.getRandomId() + "\r\n"
                + "Content-Type:application/ssml+xml\r\n"
                + "X-Timestamp:" + Tools.getTime() + "Z\r\n"
                + "Path:ssml\r\n\r\n"
                + "<speak version=\"1.0\" xmlns=\"http://www.w3.org/2001/10/synthesis\""
                + " xmlns:mstts=\"https://www.w3.org/2001/mstts\" xml:lang=\"" + voice.getLocale() + "\">"
                + "<voice name=\"" + voice.getShortName() + "\">"
                + "<prosody pitch=\"+0Hz\" rate=\"+0%\" volume=\"+0%\">" + body + "</prosody>"
                + "</voice></speak>";
    }

    /**
     * Replaces & first so the ampersands of the entities added after it are not escaped again: <
     * becomes &lt;, not &amp;lt;. Null text gives an empty body.
     */
    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public static class Voice {
        private final String shortName;
        private final String locale;

        public Voice(String shortName, String locale) {
            this.shortName = shortName;
            this.locale = locale;
        }

        public String getShortName() {
            return shortName;
        }

        public String getLocale() {
            return locale;
        }
    }

    public static class Builder {
        private String text;
        private Voice voice;
        private OutputFormat outputFormat;
        private boolean wordBoundaryEnabled = true;
        private String style;

        public Builder synthesisText(String text) {
            this.text = text;
            return this;
        }

        public Builder voice(String shortName, String locale) {
            voice = new Voice(shortName, locale);
            return this;
        }

        public Builder outputFormat(OutputFormat outputFormat) {
            this.outputFormat = outputFormat;
            return this;
        }

        public Builder wordBoundaryEnabled(boolean enabled) {
            wordBoundaryEnabled = enabled;
            return this;
        }

        public Builder style(String style) {
            this.style = style;
            return this;
        }

        /**
         * Copies the builder's fields, so builder calls made after build do not change the SSML
         * built.
         */
        public SSML build() {
            return new SSML(this);
        }
    }
}
