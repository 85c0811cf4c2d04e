/*
 * Groups a channel's texts, image and ids with its programs; only channelPublished is mutable
 * after construction.
 */
package com.valvolio.xtvmanager.model

data class ChannelList(
        val backgroundImage: String? = null,
        val channelId: Long? = null,
        val channelItems: List<AppProgram>,
        var channelPublished: Boolean = false,
        val description: String? = null,
        val listId: String? = null,
        val name: String? = null,
        val title: String? = null
)
