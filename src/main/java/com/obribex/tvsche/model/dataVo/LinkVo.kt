/*
 * Holds one list entry, either a link or a group, with its ids, display text, play type and UI
 * flags. Instances are copied field by field with set and travel between Android components
 * through Parcel. writeToParcel and readFromParcel must list the same fields in the same order.
 * isGroup, isRadioTypeCheck and isTvTypeCheck classify the entry by comparing nListType or
 * nPlayType with values in Const.
 */
package com.obribex.tvsche.model.dataVo

import android.os.Parcel
import android.os.Parcelable
import com.obribex.tvsche.global.Const

/**
 * The no-argument constructor leaves every number at 0, every string empty and every flag false.
 * Because readFromParcel is open, a subclass can change how it is filled from a parcel.
 */
open class LinkVo() : Parcelable {
    var nAppLinkId : Int = 0
    var nGroupId : Int = 0
    var nLinkId : Int = 0
    var nListType : Int = 0
    var nRefGrp : Int = 0
    var nOrd : Int = 0
    var strIcon : String = ""
    var strTitle : String = ""
    var nMediaType : Int = 0
    var nPlayType : Int = 0
    var nSortType : Int = 0
    var strLink : String = ""
    var strTime : String = ""
    var nScore : Int = 0
    var nMin : Int = 0
    var nMax : Int = 0
    var nCheckMode : Int = 0
    var nNo : Int = 0
    var strGroupName : String = ""

    //for extra data
    var bFav : Boolean = false
    var bSelected : Boolean = false
    var strLowerTitle: String = ""
    /**
     * This is the only nullable field, and it is the only string that keeps a null through
     * readFromParcel, since no empty-string default is applied to it.
     */
    var strAdsTag: String? = ""

    fun isGroup() : Boolean{
        return nListType == Const.LIST_TYPE_GROUP
    }

    /**
     * This is recomputed on every access from nPlayType, so changing nPlayType changes the result
     * at once.
     */
    val isRadioTypeCheck : Boolean get(){
        return nPlayType == Const.PLAYTYPE_RADIO_MEDIA || nPlayType == Const.PLAYTYPE_RADIO_VITAMIO || nPlayType == Const.PLAYTYPE_RADIO_EXOPLAYER
    }

    fun isTvTypeCheck() : Boolean{
        return nPlayType == Const.PLAYTYPE_TV_WEB || nPlayType == Const.PLAYTYPE_TV_MEDIA_PLAYER || nPlayType == Const.PLAYTYPE_TV_EXO_PLAYER ||
                nPlayType == Const.PLAYTYPE_TV_YOUTUBE || nPlayType == Const.PLAYTYPE_TV_YOUTUBE_LIVE || nPlayType == Const.PLAYTYPE_TV_YOUTUBE_POPUP || nPlayType == Const.PLAYTYPE_TV_OUT
    }

    /**
     * CREATOR builds entries through this constructor: it starts from the defaults, then
     * overwrites every field from the parcel.
     */
    constructor(src: Parcel):this(){
        readFromParcel(src)
    }
    /**
     * Parcel reads in sequence, so this order must match writeToParcel exactly; one field out of
     * place would shift every field after it. A null string read back becomes an empty string,
     * except strAdsTag.
     */
    open fun readFromParcel(`in`: Parcel){
        nAppLinkId = `in`.readInt()
        nGroupId = `in`.readInt()
        nLinkId = `in`.readInt()
        nListType = `in`.readInt()
        nRefGrp = `in`.readInt()
        nOrd = `in`.readInt()
        strIcon = `in`.readString() ?: ""
        strTitle = `in`.readString() ?: ""
        nMediaType = `in`.readInt()
        nPlayType = `in`.readInt()
        nSortType = `in`.readInt()
        strLink = `in`.readString() ?: ""
        strTime = `in`.readString() ?: ""
        nScore = `in`.readInt()
        nMin = `in`.readInt()
        nMax = `in`.readInt()
        nCheckMode = `in`.readInt()
        nNo = `in`.readInt()
        strGroupName = `in`.readString() ?: ""
        // The flags are stored as ints, and only the value 1 reads back as true.
        bFav = `in`.readInt() == 1
        bSelected = `in`.readInt() == 1
        strLowerTitle = `in`.readString() ?: ""
        strAdsTag = `in`.readString()
    }

    /**
     * This copies all 23 fields from tb into this instance in place, so references to this object
     * see the new values. Fields added by a subclass are not copied.
     */
    fun set(tb: LinkVo){
        nAppLinkId = tb.nAppLinkId
        nGroupId = tb.nGroupId
        nLinkId = tb.nLinkId
        nListType = tb.nListType
        nRefGrp = tb.nRefGrp
        nOrd = tb.nOrd
        strIcon = tb.strIcon
        strTitle = tb.strTitle
        nMediaType = tb.nMediaType
        nPlayType = tb.nPlayType
        nSortType = tb.nSortType
        strLink = tb.strLink
        strTime = tb.strTime
        nScore = tb.nScore
        nMin = tb.nMin
        nMax = tb.nMax
        nCheckMode = tb.nCheckMode
        nNo = tb.nNo
        strGroupName = tb.strGroupName
        bFav = tb.bFav
        bSelected = tb.bSelected
        strLowerTitle = tb.strLowerTitle
        strAdsTag = tb.strAdsTag
    }

    override fun describeContents(): Int {
        return 0
    }
    /**
     * This writes the same 23 fields in the order readFromParcel expects. The flags argument is
     * ignored.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(nAppLinkId)
        dest.writeInt(nGroupId)
        dest.writeInt(nLinkId)
        dest.writeInt(nListType)
        dest.writeInt(nRefGrp)
        dest.writeInt(nOrd)
        dest.writeString(strIcon)
        dest.writeString(strTitle)
        dest.writeInt(nMediaType)
        dest.writeInt(nPlayType)
        dest.writeInt(nSortType)
        dest.writeString(strLink)
        dest.writeString(strTime)
        dest.writeInt(nScore)
        dest.writeInt(nMin)
        dest.writeInt(nMax)
        dest.writeInt(nCheckMode)
        dest.writeInt(nNo)
        dest.writeString(strGroupName)
        dest.writeInt(if (bFav) 1 else 0)
        dest.writeInt(if (bSelected) 1 else 0)
        dest.writeString(strLowerTitle)
        dest.writeString(strAdsTag)
    }
    /**
     * createFromParcel always builds a plain LinkVo, so a subclass sent through a parcel comes
     * back as LinkVo unless it supplies its own creator.
     */
    companion object CREATOR : Parcelable.Creator<LinkVo> {
        override fun createFromParcel(parcel: Parcel): LinkVo {
            return LinkVo(parcel)
        }

        override fun newArray(size: Int): Array<LinkVo?> {
            return arrayOfNulls(size)
        }
    }
}
