/*
 * Builds the gallery listing from the app's gallery directory. On the first call that finds the
 * bundled source directory, it copies that directory in, deletes it and triggers a media scan.
 * Each file becomes a GalleryBean.Data entry holding its rebuilt path, formatted video duration
 * and date, and the list ends sorted by date, newest first. readLatest returns only the path of
 * the most recently modified entry. Any exception is logged and turned into an empty result rather
 * than thrown.
 */
package com.dorritro.lib.core.repository

import android.media.MediaScannerConnection
import android.provider.MediaStore
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.Utils
import com.elvishew.xlog.XLog
import com.dorritro.lib.core.bean.GalleryBean
import com.dorritro.lib.core.config.FileConfig
import com.dorritro.lib.core.tools.TimeTool
import com.dorritro.lib.core.tools.VideoTools
import java.io.File

class GalleryRepository {

    companion object {
        const val TAG = "GalleryRepository"
    }

    /**
     * With onlyImage set, only names ending in "JPG" in any case are kept, so "a.jpg" is listed
     * and "b.mp4" is dropped. If the gallery path is not a directory, the bean comes back empty.
     */
    suspend fun read(onlyImage: Boolean): GalleryBean {
        return try {
            val dirPath = FileConfig.getGalleryDir()//本地数据路径
            val dirSourcePath = FileConfig.getGallerySourDir()//APP内部数据存储路径
            var imgDir = File(dirPath)
            val dirSource = File(dirSourcePath)
            val bean = GalleryBean()
            if (imgDir.isDirectory) {
                // The copy runs only while the source directory still exists and the copy reports
                // success. Deleting the source afterwards means later calls skip this block, and
                // the scan makes the copied files visible to the system gallery.
                if (dirSource.exists() && FileConfig.copySourDir(dirSourcePath, dirPath)) {//首次要拷贝内置数据库
                    imgDir = File(dirPath)
                    FileUtils.delete(dirSource)//删除内部数据库文件
                    updateAlbum()//更新系统相册
                }
                var dirImgFiles = imgDir.listFiles { pathname -> pathname.isFile }!!
                // When the directory holds no plain files, the list is taken from the MediaStore
                // query instead.
                if (dirImgFiles.isNullOrEmpty()) {//迫于无奈，直接读取目标文件夹
                    dirImgFiles = readTC001Directory()
                }
                if (dirImgFiles.size > 1) {//按文件的最近修改时间降序排列
                    dirImgFiles.sortByDescending { file -> file.lastModified() }
                }
                for (file in dirImgFiles) {
                    val filePath = dirPath + File.separator + file.name
                    // The duration is read for every file, images included; seconds are converted
                    // to milliseconds for formatting, so 5 becomes 5000.
                    val second = VideoTools.getLocalVideoDuration(filePath)
                    val timeDT = TimeTool.showVideoTime(second * 1000L)
                    if (onlyImage) {//只显示图片
                        if (file.name.endsWith("JPG", true)) {
                            bean.list.add(
                                GalleryBean.Data(
                                    1,
                                    dirPath + File.separator + file.name,
                                    timeDT,
                                    TimeTool.updateDateTime(file)
                                )
                            )
                        }
                    } else {//显示全部文件
                        bean.list.add(
                            GalleryBean.Data(
                                1,
                                dirPath + File.separator + file.name,
                                timeDT,
                                TimeTool.updateDateTime(file)
                            )
                        )
                    }
                }
                if (bean.list.isNotEmpty()) {
                    if (bean.list.size > 1) {
                        // This final sort by date sets the returned order; entries with equal
                        // dates keep their lastModified order because the sort is stable.
                        bean.list.sortByDescending { item ->//按时间降序排列
                            item.date
                        }
                    }
                }
            }
            return bean
        } catch (e: Exception) {
            e.printStackTrace()
            XLog.e("读取图库失败: ${e.message}")
            // On failure the caller still gets a usable empty bean.
            GalleryBean()
        }
    }

    /**
     * 迫于无奈，直接读取目标文件夹
     * 参考：/sdcard/DCIM/TC001
     */

    fun readTC001Directory(): Array<File> {
        // Collects images whose MediaStore DATA path contains "DCIM/TC001" anywhere, since the
        // LIKE pattern has % wildcards on both sides. A null cursor or no matches gives an empty
        // array.
        val files = mutableListOf<File>()
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val selection = MediaStore.Images.Media.DATA + " LIKE ?"
        val selectionArgs = arrayOf("%DCIM/TC001%")
        // No sort order is passed, so rows come back in the provider's default order.
        val cursor = Utils.getApp().contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null)
        cursor?.use {
            while (it.moveToNext()) {
                val file = File(it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)))
                files.add(file)
            }
        }
        return files.toTypedArray()
    }

    /**
     * 获取最新一条数据
     */
    suspend fun readLatest(): String {
        // Returns the full path of the newest entry by lastModified. listFiles is unfiltered here,
        // so a subdirectory can also be chosen. Returns "" when the directory is missing or empty,
        // or when an exception occurs.
        return try {
            val dirPath = FileConfig.getGalleryDir()
            val imgDir = File(dirPath)
            var latestData = ""
            val bean = GalleryBean()
            if (imgDir.isDirectory) {
                val dirImgFiles = imgDir.listFiles()
                if (dirImgFiles.size > 1) {//按文件的最近修改时间降序排列
                    dirImgFiles.sortByDescending { file -> file.lastModified() }
                }
                if (dirImgFiles.isNotEmpty()) {
                    latestData = dirPath + File.separator + dirImgFiles.first().name
                }
            }
            return latestData
        } catch (e: Exception) {
            e.printStackTrace()
            XLog.e("读取图库失败: ${e.message}")
            ""
        }
    }

    /**
     * 更新相册
     */
    private fun updateAlbum() {
        // Only the directory path is passed, with no MIME types and no completion callback.
        MediaScannerConnection.scanFile(Utils.getApp(), arrayOf(FileConfig.getGalleryDir()), null, null)
    }

}
