/*
 * Holds one staff-search result for a user as read from JSON. Gson matches each capitalized key in
 * @SerializedName to a property, so a property can be renamed without affecting parsing, but
 * changing a key string breaks the mapping. Nested records carry assignment, availability,
 * organization, team and phone-number details.
 */
package com.ralvenex.uniteidentityprovider.models.staffsearch

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson can build this class without running its constructor, so a key missing from the JSON leaves
 * even a non-null property null. Only the four `?` properties declare that. Values typed Any
 * arrive as Gson's generic maps, lists, strings or Doubles. Generated equality compares every
 * property, so two copies that differ only in TimeStamp or Checksum are unequal.
 */
data class StaffSearchUser(
    @SerializedName("AssignmentInformation")
    val assignmentInformation: AssignmentInformation,
    @SerializedName("AvailabilityDetails")
    val availabilityDetails: AvailabilityInfoDetails?,
    @SerializedName("AvailabilityInfo")
    val availabilityInfo: AvailabilityInfo,
    @SerializedName("DelegationInformation")
    val delegationInformation: List<DelegationInformation>?,
    @SerializedName("CallId")
    val callId: String,
    @SerializedName("CanUseSharedDeviceWithDeviceExtension")
    val canUseSharedDeviceWithDeviceExtension: Boolean,
    @SerializedName("Checksum")
    val checksum: String,
    @SerializedName("CompetenceTitle")
    val competenceTitle: CompetenceTitle?,
    @SerializedName("DeviceAddressIds")
    val deviceAddressIds: List<Int>,
    @SerializedName("FirstName")
    val firstName: String,
    @SerializedName("HasCollaborationClaim")
    val hasCollaborationClaim: Boolean,
    @SerializedName("Id")
    val id: Int,
    @SerializedName("Initials")
    val initials: String,
    @SerializedName("HasImageOrImageUrl")
    val hasImageOrImageUrl: Boolean,
    @SerializedName("LastName")
    val lastName: String,
    @SerializedName("MainDeviceAddressId")
    val mainDeviceAddressId: Int,
    @SerializedName("MessagingCapability")
    val messagingCapability: String,
    @SerializedName("MessagingNumbers")
    val messagingNumbers: List<MessagingNumber>,
    @SerializedName("UserCapabilities")
    val userCapabilities: UserCapabilities,
    @SerializedName("MiddleName")
    val middleName: String,
    @SerializedName("Organizations")
    val staffSearchOrganizations: List<StaffSearchOrganization>,
    @SerializedName("Reachable")
    val reachable: Any?,
    @SerializedName("RtlsBadges")
    val rtlsBadges: List<Any>,
    @SerializedName("SharedDeviceAddresses")
    val sharedDeviceAddresses: List<Any>,
    @SerializedName("TeamAncestors")
    val teamAncestors: List<TeamAncestor>,
    @SerializedName("Teams")
    val teams: List<Team>,
    @SerializedName("TimeStamp")
    val timeStamp: String,
    @SerializedName("VoiceNumbers")
    val voiceNumbers: List<VoiceNumber>
) : Serializable
