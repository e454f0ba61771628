/*
 * Holds one voice's descriptive fields and passes them between Android components as a Parcelable.
 * The Parcel constructor reads the fields back in exactly the order writeToParcel writes them, so
 * the two must change together. copy() builds a separate duplicate, and toTtsItem() turns the
 * voice into a TTSItem tagged with the "edge_tts_language" type.
 */
package com.pelvovik.fragment.subtitle.tts;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.model.tts.TTSItem;

public class ItemVoice implements Parcelable
{

    public String voiceKey;

    public String title;

    public String shortName;

    public String gender;

    public String locale;

    public String suggestedCodec;

    public String status;

    public String cover;
    /**
     * Defaults to -1 and is set by neither of the non-Parcel constructors.
     */
    public int drawableCover = -1;


    public ItemVoice()
    {
    }

    public ItemVoice(String title, String shortName, String locale)
    {
        this.title = title;
        this.shortName = shortName;
        this.locale = locale;
    }

    /**
     * Returns a new object sharing every String field by reference. drawableCover is not copied,
     * so the copy keeps the default -1.
     */
    public ItemVoice copy()
    {
        ItemVoice result = new ItemVoice(title, getShortName(), getLocale());
        result.gender = getGender();
        result.suggestedCodec = suggestedCodec;
        result.status = status;
        result.cover = cover;
        result.voiceKey = voiceKey;
        return result;
    }

    public String getCover()
    {
        return cover;
    }

    public int getDrawableCover()
    {
        return drawableCover;
    }

    public String getGender()
    {
        return gender;
    }

    public String getLocale()
    {
        return locale;
    }

    public String getShortName()
    {
        return shortName;
    }

    public String getVoiceKey()
    {
        return voiceKey;
    }

    public String getTitle()
    {
        return title;
    }

    public void setCover(String cover)
    {
        this.cover = cover;
    }

    public void setDrawableCover(int drawableCover)
    {
        this.drawableCover = drawableCover;
    }

    public void setVoiceKey(String voiceKey)
    {
        this.voiceKey = voiceKey;
    }

    /**
     * Builds a fresh TTSItem from only the short name and locale, passing an empty string as
     * setTTS's first argument; no other field of this voice is carried over.
     */
    public TTSItem toTtsItem()
    {
        TTSItem ttsItem = new TTSItem();
        ttsItem.setTTS("", getShortName(), getLocale());
        ttsItem.setTtsType("edge_tts_language");
        return ttsItem;
    }

    @Override
    public String toString()
    {
        return "ItemVoice{" +
                "title='" + title + '\'' +
                ", ShortName='" + shortName + '\'' +
                ", Gender='" + gender + '\'' +
                ", Locale='" + locale + '\'' +
                ", SuggestedCodec='" + suggestedCodec + '\'' +
                ", Status='" + status + '\'' +
                ", cover='" + cover + '\'' +
                ", drawableCover=" + drawableCover +
                '}';
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(voiceKey);
        dest.writeString(title);
        dest.writeString(shortName);
        dest.writeString(gender);
        dest.writeString(locale);
        dest.writeString(suggestedCodec);
        dest.writeString(status);
        dest.writeString(cover);
        dest.writeInt(drawableCover);
    }

    /**
     * Reads in the same order writeToParcel wrote; reordering either side would shift values into
     * the wrong fields.
     */
    public ItemVoice(Parcel in)
    {
        voiceKey = in.readString();
        title = in.readString();
        shortName = in.readString();
        gender = in.readString();
        locale = in.readString();
        suggestedCodec = in.readString();
        status = in.readString();
        cover = in.readString();
        drawableCover = in.readInt();
    }

    /**
     * Lets the framework rebuild ItemVoice objects and arrays from a Parcel, as Parcelable
     * requires.
     */
    public static final Creator<ItemVoice> CREATOR = new Creator<ItemVoice>()
    {
        @Override
        public ItemVoice createFromParcel(Parcel source)
        {
            return new ItemVoice(source);
        }

        @Override
        public ItemVoice[] newArray(int size)
        {
            return new ItemVoice[size];
        }
    };
}
