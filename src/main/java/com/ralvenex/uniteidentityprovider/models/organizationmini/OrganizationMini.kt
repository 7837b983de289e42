/*
 * Describes an organization record that is both a Realm object and a Gson-mapped JSON model. Most
 * constructor arguments are not stored directly: the init block passes each one to its realmSet
 * method, which writes the matching private backing field. The public get and set methods delegate
 * to the realmGet and realmSet overrides, so every read and write goes through the same accessor
 * pair. childrenName and parentName are ordinary properties marked Ignore, so Realm does not
 * persist them.
 */
package com.ralvenex.uniteidentityprovider.models.organizationmini

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.com_ralvenex_uniteidentityprovider_models_organizationmini_OrganizationMiniRealmProxyInterface
import io.realm.internal.RealmObjectProxy

import java.io.Serializable

open class OrganizationMini(parentId: Int? = 0,
                  kind: String? = "",
                  id: Int? = 0,
                  timestamp: String? = "",
                  name: String? = "",
                  comment: String? = "",
                  customKind: String? = "",
                  externalIdentifier: String? = "",
                  @Ignore var childrenName: String? = "",
                  @Ignore var parentName: String? = ""
) : RealmObject(), Serializable,
    com_ralvenex_uniteidentityprovider_models_organizationmini_OrganizationMiniRealmProxyInterface {
    /**
     * Backing fields start as null and are filled by init, and SerializedName gives the
     * capitalized JSON key Gson uses for each one.
     */
    @SerializedName(value = "ParentId")
    private var parentId: Int? = null
    @SerializedName(value = "Kind")
    private var kind: String? = null
    @SerializedName("Id")
    private var id: Int? = null
    @SerializedName("Timestamp")
    private var timestamp: String? = null
    @SerializedName("Name")
    private var name: String? = null
    @SerializedName("Comment")
    private var comment: String? = null
    @SerializedName("CustomKind")
    private var customKind: String? = null
    @SerializedName("ExternalIdentifier")
    private var externalIdentifier: String? = null

    init {
        // Proxies must get their Realm context before any managed setter runs
        if (this is RealmObjectProxy) {
            (this as RealmObjectProxy).`realm$injectObjectContext`()
        }
        // Defaults pass through the setters too, so an object built with no arguments has parentId
        // 0 and id 0, and its string fields are empty rather than null.
        `realmSet$parentId`(parentId)
        `realmSet$kind`(kind)
        `realmSet$id`(id)
        `realmSet$timestamp`(timestamp)
        `realmSet$name`(name)
        `realmSet$comment`(comment)
        `realmSet$customKind`(customKind)
        `realmSet$externalIdentifier`(externalIdentifier)
    }

    /**
     * Each realmGet override returns its backing field directly, meeting the Realm proxy interface
     * this class implements.
     */
    override fun `realmGet$parentId`() = parentId
    override fun `realmGet$kind`() = kind
    override fun `realmGet$id`() = id
    override fun `realmGet$timestamp`() = timestamp
    override fun `realmGet$name`() = name
    override fun `realmGet$comment`() = comment
    override fun `realmGet$customKind`() = customKind
    override fun `realmGet$externalIdentifier`() = externalIdentifier

    /**
     * The realmSet overrides assign without any check, so null is accepted for every field.
     */
    override fun `realmSet$parentId`(value: Int?) {
        parentId = value
    }

    override fun `realmSet$kind`(value: String?) {
        kind = value
    }

    override fun `realmSet$id`(value: Int?) {
        id = value
    }

    override fun `realmSet$timestamp`(value: String?) {
        timestamp = value
    }

    override fun `realmSet$name`(value: String?) {
        name = value
    }

    override fun `realmSet$comment`(value: String?) {
        comment = value
    }

    override fun `realmSet$customKind`(value: String?) {
        customKind = value
    }

    override fun `realmSet$externalIdentifier`(value: String?) {
        externalIdentifier = value
    }

    /**
     * These accessors call the realmGet and realmSet methods rather than the fields, so a subclass
     * that overrides those methods also controls what these return and store.
     */
    fun getParentId(): Int? {
        return this.`realmGet$parentId`()
    }

    fun setParentId(parentId: Int?) {
        this.`realmSet$parentId`(parentId)
    }

    fun getKind(): String? {
        return this.`realmGet$kind`()
    }

    fun setKind(kind: String?) {
        this.`realmSet$kind`(kind)
    }

    fun getId(): Int? {
        return this.`realmGet$id`()
    }

    fun setId(id: Int?) {
        this.`realmSet$id`(id)
    }

    fun getTimestamp(): String? {
        return this.`realmGet$timestamp`()
    }

    fun setTimestamp(timestamp: String?) {
        this.`realmSet$timestamp`(timestamp)
    }

    fun getName(): String? {
        return this.`realmGet$name`()
    }

    fun setName(name: String?) {
        this.`realmSet$name`(name)
    }

    fun getComment(): String? {
        return this.`realmGet$comment`()
    }

    fun setComment(comment: String?) {
        this.`realmSet$comment`(comment)
    }

    fun getCustomKind(): String? {
        return this.`realmGet$customKind`()
    }

    fun setCustomKind(customKind: String?) {
        this.`realmSet$customKind`(customKind)
    }

    fun getExternalIdentifier(): String? {
        return this.`realmGet$externalIdentifier`()
    }

    fun setExternalIdentifier(externalIdentifier: String?) {
        this.`realmSet$externalIdentifier`(externalIdentifier)
    }
}
