/*
 * Holds LinkVo entries and adds lookup, ordering and ad placement on top of ArrayList. Lookups go
 * either by a linear scan or by a recursive binary search that depends on a prior sortById.
 * sortByScore, sortByOrder, shuffle and setAdTop rearrange the same list in place. makeAdsList
 * inserts placeholder entries marked with PLAYTYPE_DYN_AD and ADS_NAME, and clearAdsList removes
 * entries that carry both marks. Parceling writes a count followed by each item, and
 * readFromParcel reads them back in the same order.
 */
package com.obribex.tvsche.model.arr

import android.os.Parcel
import android.os.Parcelable

import com.obribex.tvsche.common.ComTime
import com.obribex.tvsche.global.Const
import com.obribex.tvsche.model.dataVo.LinkVo

import java.util.Comparator
import java.util.Random

class LinkArray : ArrayList<LinkVo>, Parcelable {
companion object CREATOR : Parcelable.Creator<LinkArray> {
    override fun createFromParcel(parcel: Parcel): LinkArray {
        return LinkArray(parcel)
    }

    override fun newArray(size: Int): Array<LinkArray?> {
        return arrayOfNulls(size)
    }

    /**
     * Title given to inserted ad placeholders; clearAdsList matches on it together with
     * PLAYTYPE_DYN_AD.
     */
    const val ADS_NAME : String ="NATIVE"

}

// Binary search for nId by nAppLinkId between first and last
private fun findIndexById(first: Int, last: Int, nId: Int): Int {

    // Requires the list sorted ascending by nAppLinkId, as sortById() leaves it; on an unsorted list
    // matches can be missed.
    val mid = (first + last) / 2
    // Inclusive size of the range. For example, first 0 and last 4 give a count of 5 and mid 2,
    // and the search then recurses into 0..1 or 3..4.
    val nCount = last - first + 1

    val idx1 = first
    val idx2 = last

    if (nCount > 2) {
        if (!isValidIndex(mid)) return -1
        val vo = this[mid]
        return if (vo.nAppLinkId == nId) {
            mid
        } else {
            if (nId < vo.nAppLinkId)
                findIndexById(idx1, mid - 1, nId)
            else
                findIndexById(mid + 1, idx2, nId)
        }

    } else if (nCount == 2) {
        // With two entries left, both ends are checked directly instead of recursing.
        if (!isValidIndex(idx1)) return -1
        if (this[idx1].nAppLinkId == nId) return idx1

        if (!isValidIndex(idx2)) return -1
        if (this[idx2].nAppLinkId == nId) return idx2

    } else {
        // Reached with one entry left, or with an empty range such as 0..-1 on an empty list,
        // where isValidIndex(0) fails and -1 is returned.
        if (!isValidIndex(idx1)) return -1
        if (this[idx1].nAppLinkId == nId) return idx1
    }

    return -1
}

internal constructor() : super() {	}

/**
 * Fills the new list from a parcel laid out by writeToParcel.
 */
internal constructor(src: Parcel) : super() {
    readFromParcel(src)
}

/**
 * Walks from the end so that each removeAt shifts only entries already visited.
 */
fun clearAdsList(){
    for(i in (size-1)downTo 0)
        if(this[i].nPlayType ==Const.PLAYTYPE_DYN_AD && this[i].strTitle.equals(ADS_NAME))
            removeAt(i)
}

override fun contains(element: LinkVo): Boolean {
    return super.contains(element)
}

override fun describeContents(): Int {
    return 0
}

/**
 * Linear scan that returns the first index whose nAppLinkId matches, or -1. It works on any order.
 */
fun getIndexFromId(nId: Int) :Int {
    for (i in 0 until size) {
        if (this[i].nAppLinkId == nId) {
            return i
        }
    }
    return -1
}


/**
 * Returns null when findIndexById finds no match, including on an empty list, where the range is
 * 0..-1.
 */
fun getLinkBinSearch(nId:Int) : LinkVo?{

    val idx : Int = findIndexById(0, this.size-1, nId)
    return if(idx < 0) null else this[idx]
}


/**
 * Same result as getLinkBinSearch but found by a linear scan, so the list needs no sorting.
 */
fun getLinkFromId(nId: Int) : LinkVo? {
    val idx = getIndexFromId(nId)
    return if(idx<0)  null
    else this[idx]
}




override val size: Int
    get() {
        return super.size
    }

override fun indexOf(element: LinkVo): Int {
    return super.indexOf(element)
}

/**
 * Bounds check that keeps findIndexById from reading outside the list.
 */
internal fun isValidIndex(idx: Int)  : Boolean{
    return idx >= 0 && idx < size
}

override fun lastIndexOf(element: LinkVo): Int {
    return super.lastIndexOf(element)
}

// Inserts native ad placeholders roughly every nCount items
fun makeAdsList(nCount : Int ){

    // A list shorter than nCount gets no ads.
    if(this.size < nCount) return

    var mNoAdsCnt : Int = this.size

    // The loop bound is the projected final length. With 10 items and nCount 4, mRealCount is 12
    // and ad slots start at i 0, 4 and 8.
    var mRealCount : Int = mNoAdsCnt +(mNoAdsCnt/nCount)
    val mAdsCnt : Int = mRealCount / nCount
    var mTempAds : Int = 0

    for(i in 0 until mRealCount){
        if(mAdsCnt==0) continue


        // An ad goes in when i reaches the next multiple of nCount, counted by the ads already
        // inserted.
        if(nCount*mTempAds == i){

            // Offset p is 0, 1 or 2, so each ad lands up to two places after its slot. In the
            // example, the three ads fall within 0..2, 4..6 and 8..10.
            val p = Random().nextInt(i + 3 - i)
            val pos = p+i
            // A slot whose position reaches the last projected index is skipped. mTempAds then
            // stays put, so no later i matches and insertion stops.
            if(mRealCount -1> pos){
                val vo : LinkVo = LinkVo()
                vo.nPlayType=Const.PLAYTYPE_DYN_AD
                vo.strTitle=ADS_NAME
                this.add(pos,vo)
                mTempAds++
            }
        }
    }
}

/**
 * Appends count-prefixed LinkVo entries without clearing the list first, reading them in the order
 * writeToParcel wrote them.
 */
fun readFromParcel(`in`: Parcel) {
    val ct : Int = `in`.readInt()
    for( i in 0 until ct){
        this.add(LinkVo(`in`))
    }
}


override fun remove(element: LinkVo): Boolean {
    return super.remove(element)
}

@JvmName("removeIndex") fun remove(i: Int): LinkVo {
    return removeAt(i)
}

override fun removeAt(index: Int): LinkVo {
    return super.removeAt(index)
}

/**
 * Sets nNo to each entry's 1-based position; for example, three entries get 1, 2 and 3.
 */
fun renumber() {
    var i = 0
    while (i < size) {
        val vo: LinkVo = get(i)
        vo.nNo = (++i)

    }
}


/**
 * Moves every AD and DYN_AD entry to the front and keeps the other entries in order. Ads are
 * gathered from the end, so with ads A then B in the list, mAdsArr holds B, A and the front ends
 * up as B, A.
 */
fun setAdTop() {
    val mAdsArr = LinkArray()

    for (i in (this.size - 1) downTo 0) {
        val vo = this[i]

        if (vo.nPlayType == Const.PLAYTYPE_AD || vo.nPlayType == Const.PLAYTYPE_DYN_AD) {
            this.removeAt(i)
            mAdsArr.add(vo)
        }
    }

    if (mAdsArr.size > 0) {
        for (i in mAdsArr.size - 1 downTo 0) {
            val vo = mAdsArr[i]
            this.add(0, vo)
        }
    }
}



/**
 * Repeatedly draws a random remaining entry into tempList, then copies the entries back, which
 * gives a random permutation. A list with fewer than two entries is left as it is. The generator
 * is seeded with ComTime.getCurrentTime().
 */
fun shuffle() {
    val tempList: LinkArray = LinkArray()
    val max = this.size
    if (max < 2) return
    var i: Int = 0
    val rand = Random()
    rand.setSeed(ComTime.getCurrentTime())
    while (this.size > 0) {
        val nCurrentSize: Int = this.size
        if (nCurrentSize == 1) i = 0 else i = rand.nextInt(nCurrentSize)
        tempList.add(this[i])
        this.removeAt(i)
    }
    i = 0
    while (i < max) {
        this.add(tempList[i])
        i++
    }
    tempList.clear()
}

/**
 * Highest nScore first; equal scores fall back to ascending nAppLinkId.
 */
fun sortByScore() {
    java.util.Collections.sort(this, MyScoreComparator()
    );
}

/**
 * Ascending nAppLinkId, the order that findIndexById relies on.
 */
fun sortById() {
    java.util.Collections.sort(this, MyIdComparator());
}

/**
 * Ascending nOrd. Collections.sort is stable, so ties keep their current order.
 */
fun sortByOrder() {
    java.util.Collections.sort(this, MyOrderComparator());
}

inner class MyScoreComparator :
    Comparator<LinkVo> {
    /**
     * Returns only 1, 0 or -1, so no Int subtraction is done that could overflow.
     */
    fun compareInt(a1: Int, a2: Int): Int {
        if (a1 > a2) return 1
        return if (a1 == a2) 0 else -1
    }

    override fun compare(lhs: LinkVo, rhs: LinkVo): Int {

        // Negating the ascending result makes higher scores sort first.
        var ret = compareInt(lhs.nScore, rhs.nScore) * -1
        if (ret == 0) ret =
            compareInt(lhs.nAppLinkId, rhs.nAppLinkId)
        return ret
    }
}

inner class MyIdComparator :
    Comparator<LinkVo> {
    fun compareInt(a1: Int, a2: Int): Int {
        if (a1 > a2) return 1
        return if (a1 == a2) 0 else -1
    }

    override fun compare(lhs: LinkVo, rhs: LinkVo): Int {

        return compareInt(lhs.nAppLinkId, rhs.nAppLinkId)
    }
}

inner class MyOrderComparator :
    Comparator<LinkVo> {

    override fun compare(vo1: LinkVo, vo2: LinkVo): Int {
        return if (vo1.nOrd > vo2.nOrd) {
            1
        } else if (vo1.nOrd < vo2.nOrd) {
            -1
        } else {
            0
        }
    }

}

/**
 * Writes the size first so readFromParcel knows how many LinkVo to read back.
 */
override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(size)
    for (i in 0 until size) {
        this[i].writeToParcel(dest, flags)
    }
}
}
