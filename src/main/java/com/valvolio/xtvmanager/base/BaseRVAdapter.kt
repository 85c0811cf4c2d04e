package com.valvolio.xtvmanager.base

import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.pelraren.downloader.util.logd

abstract class BaseRVAdapter<T, Holder : RecyclerView.ViewHolder>: RecyclerView.Adapter<Holder>(), IFLayoutInflater{

    /**
     * Lazy so the abstract getMDiffCallback() is called only after the subclass is built. NONE skips
     * locking, so first access must stay on one thread.
     */
    val data: AsyncListDiffer<T> by lazy(LazyThreadSafetyMode.NONE) { AsyncListDiffer(this, getMDiffCallback()) }

    override fun getItemCount(): Int = data.currentList.size

    fun submitData(list: List<T>){
        // Diffing runs off the main thread; the callback runs once the new list is committed.
        data.submitList(list){
            logd("callBack", "callBack")
        }
    }

    abstract fun getMDiffCallback(): DiffUtil.ItemCallback<T>
}
