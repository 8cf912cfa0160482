/*
 * Wraps one HTTP download from url to filePath and reports success as a Boolean.
 */
package com.obribex.tvsche.component.activity

import com.obribex.tvsche.common.ComFile

///////////////////////////////////////////////////////////////////////////////////////////
//  다운로드
///////////////////////////////////////////////////////////////////////////////////////////
internal class MainActivityScheduleDownload(private val url: String, private val filePath: String) {

    /**
     * Each read of run repeats the download and blocks the caller until it finishes.
     */
    val run:Boolean
    get()
    {
        return ComFile.httpDownloadFile(url, filePath) // 동기
    }
}
