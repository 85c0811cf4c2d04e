/*
 * Renders one app row and runs its download, install and launch cycle. setData first resets the
 * row to the not-installed look. upDateUiState then sets the row click by AppState: downloading
 * for UNINSTALL and NEED_UPDATE, installing the saved apk for DOWNLOADED and UPDATE_DOWNLOADED,
 * and launching for INSTALLED. doDownload starts a DownloadTask whose listener drives the progress
 * bar and, on completion, switches the row to installing via initInstallBtn. Installing verifies
 * the file's MD5 and the unknown-sources permission before sending a view intent for result
 * through the fragment's activity. The isDownload flag ties the holder to the adapter, which skips
 * rebinding while it is set.
 */
package com.valvolio.xtvmanager.adapter

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelraren.downloader.DownloadConfig
import com.pelraren.downloader.DownloadTask
import com.pelraren.downloader.TaskBean
import com.pelraren.downloader.TaskListener
import com.pelraren.downloader.state.EndState
import com.pelraren.downloader.util.logd
import com.pelraren.util.device.DeviceUtils
import com.valvolio.xtvmanager.R
import com.valvolio.xtvmanager.fragment.AppsFragment
import com.valvolio.xtvmanager.model.AppInfo
import com.valvolio.xtvmanager.model.AppState
import com.valvolio.xtvmanager.util.MD5Utils
import com.valvolio.xtvmanager.util.ToastUtils
import com.valvolio.xtvmanager.util.getString
import java.io.File

class AppsViewHolder(val view: View, private val fragment: Fragment) : RecyclerView.ViewHolder(view) {
    /**
     * True from the start of doDownload until taskEnd; blocks repeated clicks from starting a
     * second download and makes the adapter skip rebinding. Meanwhile the holder is not recycled,
     * so it is never bound to another app while its download still updates it.
     */
    var isDownload = false
    fun setData(info: AppInfo) {
        view.findViewById<TextView>(R.id.tv_appName).apply {
            text = info.name
        }
        // Each row shows its app's icon; a recycled row starts from the not-installed look.
        Glide.with(view).load(info.icon).into(view.findViewById(R.id.iv_appicon))
        view.findViewById<RelativeLayout>(R.id.iv_item_black).visibility = View.VISIBLE
        view.findViewById<Button>(R.id.btn_install).apply {
            visibility = View.VISIBLE
            text = getString(R.string.download)
        }
        view.findViewById<ImageView>(R.id.img_appMark).visibility = View.GONE
        // State-specific visibility and click handling are layered on top of the reset above, so
        // this call must come last.
        upDateUiState(info)



    }

    /**
     * The chosen branch decides what a click on the whole row does. Any other state only keeps the
     * reset look from setData and sets no row click.
     */
    fun upDateUiState(info: AppInfo) {
        when (info.state) {
            // The click handler is set only if the apk file is already present in the download
            // folder.
            AppState.DOWNLOADED -> {
                initInstallBtn(info)
            }
            AppState.UNINSTALL -> {
                setDownloadClick(info)
            }
            AppState.INSTALLED -> {
                // A click opens the installed app, and the overlay, button and progress bar are
                // hidden in favour of the installed mark.
                view.findViewById<RelativeLayout>(R.id.rl_apps_item).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(clicked: View?) {
                        val manager: PackageManager = view.context.packageManager
                        // TV apps may declare only a leanback launcher activity.
                        val intent = manager.getLaunchIntentForPackage(info.package_name)
                            ?: manager.getLeanbackLaunchIntentForPackage(info.package_name) ?: return
                        // If neither launch intent exists, the click does nothing.
                        fragment.startActivity(intent)
                    }

                })
                view.findViewById<RelativeLayout>(R.id.iv_item_black).visibility = View.GONE
                view.findViewById<Button>(R.id.btn_install).apply {
                    visibility=View.GONE
                }
                view.findViewById<ProgressBar>(R.id.progress_download).visibility = View.INVISIBLE
                view.findViewById<ImageView>(R.id.img_appMark).visibility = View.VISIBLE
            }
            // Updating reuses the download path with only the label changed.
            AppState.NEED_UPDATE -> {
                view.findViewById<Button>(R.id.btn_install).apply {
                    text = getString(R.string.update_now)
                }
                setDownloadClick(info)
            }
            AppState.UPDATE_DOWNLOADED -> {
                view.findViewById<Button>(R.id.btn_install).apply {
                    text = getString(R.string.update_now)
                }
                initInstallBtn(info)
            }
            else -> {
            }
        }
    }

    private fun setDownloadClick(info: AppInfo) {
        view.findViewById<RelativeLayout>(R.id.rl_apps_item).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(clicked: View?) {
                    // The check on isDownload stops a second click from starting a parallel
                    // download of the same app.
                    if (!isDownload && info.state !== AppState.INSTALLED) {
                        doDownload(info)
                    }
                }

            })
        }
    }

    /**
     * Marks the holder busy and pins it. It builds a TaskBean from the app's URL and package name,
     * then starts the task with a listener that updates this same view.
     */
    private fun doDownload(info: AppInfo) {
        isDownload = true
        // Keeps RecyclerView from reusing this view for another app while download callbacks still
        // write to it.
        setIsRecyclable(false)
        val taskBean = TaskBean().apply {
            url = info.download_url
            packageName = info.package_name
        }

        Log.d("Task", "start: " + taskBean.toString())
        DownloadTask(taskBean).run {
            start(object : TaskListener {
                // percent goes straight into the ProgressBar, so it is expected on that bar's
                // scale.
                override fun progress(task: TaskBean, percent: Int) {
                    logd("progress", percent.toString())
                    view.findViewById<ProgressBar>(R.id.progress_download).progress = percent

                }

                override fun taskEnd(task: TaskBean, state: EndState, error: Exception?) {
                    logd("Task", "taskEnd:" + state)
                    error?.printStackTrace()
                    // RecyclerView counts setIsRecyclable calls, so true is set only when the
                    // false from doDownload is still outstanding, keeping the calls paired.
                    if (isDownload) setIsRecyclable(true)
                    isDownload = false
                    view.findViewById<ProgressBar>(R.id.progress_download).progress = 0
                    view.findViewById<ProgressBar>(R.id.progress_download).visibility = View.GONE
                    when (state) {
                        EndState.COMPLETED -> {
                            // The row switches to its install click after a 500 ms delay.
                            // info.state is not changed here, so the button label stays as it was.
                            Handler().postDelayed({
                                initInstallBtn(info)
                            }, 500)
                        }
                        // Without a network the user is told so, otherwise lack of space is
                        // assumed. The state's UI is then reapplied so a click can retry.
                        EndState.PRE_ALLOCATE_FAILED -> {
                            if (!DeviceUtils.isNetworkAvailable(view.context))
                                ToastUtils.showShortToast(view.context, getString(R.string.download_noNetwork))
                            else
                                ToastUtils.showShortToast(view.context, getString(R.string.download_noSpace))
                            upDateUiState(info)
                        }
                        // Only a toast is shown. The earlier download click listener is still
                        // attached and isDownload is now false, so clicking the row retries.
                        EndState.ERROR -> {
                            if (!DeviceUtils.isNetworkAvailable(view.context))
                                ToastUtils.showShortToast(view.context, getString(R.string.download_noNetwork))
                            else
                                ToastUtils.showShortToast(view.context, getString(R.string.download_error))
                        }
                        else -> {
                            // Any other end state changes nothing beyond the progress reset above.
                            logd("taskEnd", state.toString())
                        }
                    }
                }

                override fun taskStart(task: TaskBean) {
                    Log.d("Task", "taskStart: " + task.url)
                    view.findViewById<ProgressBar>(R.id.progress_download).visibility = View.VISIBLE
                }
            })
        }
    }

    companion object {
        /**
         * The view is inflated against the parent for layout params but not attached, since
         * RecyclerView attaches it itself.
         */
        fun create(parent: ViewGroup,fragment: Fragment): AppsViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.rv_item_app, parent, false)
            return AppsViewHolder(view,fragment)
        }
    }


    /**
     * The apk path is the save folder plus the last path segment of download_url. For example,
     * ".../files/app.apk" becomes "<defaultSavePath>/app.apk". The method returns true after
     * setting the install click, or false, leaving the row's click untouched, when the file is
     * missing or is a directory.
     */
    private fun initInstallBtn(info: AppInfo): Boolean {
        val apk = File(DownloadConfig.defaultSavePath + "/" + info.download_url.substringAfterLast('/'))
        Log.d("initInstallBtn", "apk: " + apk.path)
        logd("initInstallBtn", "exists:" + apk.exists() + "   dire:" + !apk.isDirectory)
        if (apk.exists() && !apk.isDirectory) {  //文件存在
            view.findViewById<RelativeLayout>(R.id.rl_apps_item).setOnClickListener(object : View.OnClickListener {
                override fun onClick(clicked: View?) {
                    // The checksum is checked at click time, not at bind time. On a mismatch the
                    // file is deleted, the app is reset to UNINSTALL and the row is rebound, so
                    // the next click downloads again.
                    if (info.apk_md5 != MD5Utils.getFileMD5String(apk)) {
                        logd("initInstallBtn", "Md5 error!! delete file")
                        apk.delete()
                        ToastUtils.showShortToast(view.context, getString(R.string.download_error))
                        info.state = AppState.UNINSTALL
                        upDateUiState(info)
                    } else {
                        // If permission is missing, checkPermissions has already opened the
                        // settings screen and the user must click again after granting it.
                        val permitted = checkPermissions()
                        logd("checkApkFile", permitted.toString())
                        if (permitted) {
                            Log.d("DDDDTest", "initInstallBtn: " + info.state)
                            val intent = Intent(Intent.ACTION_VIEW)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //provider authorities
                                // The authority string must match the FileProvider authority
                                // declared for this app, or getUriForFile throws.
                                val apkUri = FileProvider.getUriForFile(view.context, "com.valvolio.xtvmanager", apk)
                                // Lets the package installer read the content URI, which it could
                                // not open otherwise.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
                                Log.d("DDD", "checkApkFile: " + apk.path)
                            } else {
                                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                            }
                            // With no attached activity the install intent is not sent. The result
                            // arrives in the activity under AppsFragment.INSTALLBACK.
                            fragment.activity?.startActivityForResult(intent, AppsFragment.INSTALLBACK)
                        }
                    }

                }

            })
            return true
        }
        return false
    }

    /**
     * 检测8.0安装位置来源的权限
     */
    private fun checkPermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val haveInstallPermission = fragment.activity!!.packageManager.canRequestPackageInstalls()
            return if (haveInstallPermission) {
                true
            } else {
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)    //应用安装和未知来源安装界面
                fragment.startActivity(intent)
                false
            }
        }
        // Before Android O there is no per-app install-source permission to query, so installing
        // is allowed.
        return true
    }

}
