/*
 * Routes every per-class persistence request for a fixed set of nine model classes to the static
 * method of that class's proxy, so shared library code can handle these classes without knowing
 * their proxies. Each method tests the incoming Class or class name against the nine in the same
 * order and throws a missing-proxy exception when none match. getSimpleClassNameImpl maps a class
 * to its stored name and getClazzImpl maps that name back, so the two lists must stay in step.
 * Write paths first resolve a proxy instance to its model superclass, while newInstance passes row
 * state to proxy constructors through a per-thread context that it always clears.
 */
package io.realm;

import android.util.JsonReader;

import com.ralvenex.uniteidentityprovider.models.organizationmini.OrganizationMini;
import com.ralvenex.uniteidentityprovider.models.settings.Setting;
import com.ralvenex.uniteidentityprovider.models.staffsearch.AssignedOrganization;
import com.ralvenex.uniteidentityprovider.models.staffsearch.Assignment;
import com.ralvenex.uniteidentityprovider.models.staffsearch.AssignmentInformation;
import com.ralvenex.uniteidentityprovider.models.staffsearch.ResponseTeamAssignment;
import com.ralvenex.uniteidentityprovider.models.staffsearch.StaffSearchAssignmentRoles;
import com.ralvenex.uniteidentityprovider.models.staffsearch.StaffSearchOrganization;
import com.ralvenex.uniteidentityprovider.models.staffsearch.UserCapabilities;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks the nine classes below as one module. Every override here must cover the same nine
 * classes, or a class that one method accepts will reach the missing-proxy exception in another.
 */
@RealmModule
class RealmLibraryModuleMediator extends RealmProxyMediator {

    /**
     * Shared, read-only set of the nine model classes, built once when the class loads and
     * returned as is by getModelClasses.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // Sized from the nine entries added below; the set is filled only in this block before it
        // is wrapped.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(9);
        modelClasses.add(UserCapabilities.class);
        modelClasses.add(StaffSearchOrganization.class);
        modelClasses.add(StaffSearchAssignmentRoles.class);
        modelClasses.add(ResponseTeamAssignment.class);
        modelClasses.add(AssignmentInformation.class);
        modelClasses.add(Assignment.class);
        modelClasses.add(AssignedOrganization.class);
        modelClasses.add(Setting.class);
        modelClasses.add(OrganizationMini.class);
        // Wrapping makes any add or remove by a caller throw UnsupportedOperationException, so the
        // module's class list cannot change after loading.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a fresh map on every call, with one entry per model class and each value taken from
     * that class's proxy. A caller can change the returned map without affecting later results.
     * The keys must match MODEL_CLASSES, because this map states the schema that each of those
     * classes expects.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(9);
        infoMap.put(UserCapabilities.class, io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_UserCapabilitiesRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(StaffSearchOrganization.class, io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchOrganizationRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(StaffSearchAssignmentRoles.class, io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchAssignmentRolesRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ResponseTeamAssignment.class, io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_ResponseTeamAssignmentRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(AssignmentInformation.class, io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentInformationRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Assignment.class, io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(AssignedOrganization.class, io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignedOrganizationRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Setting.class, io.realm.com_ralvenex_uniteidentityprovider_models_settings_SettingRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(OrganizationMini.class, io.realm.com_ralvenex_uniteidentityprovider_models_organizationmini_OrganizationMiniRealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    /**
     * Asks the given class's proxy to build its column lookup from the supplied schema info. The
     * object returned here is what copyOrUpdate later fetches through
     * realm.getSchema().getColumnInfo and casts to the class-specific ColumnInfo type, so each
     * branch must pair a class with its own proxy.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // Runs before any branch, so a rejected argument never reaches the comparisons below.
        checkClass(clazz);

        // Branch order does not change the result, because each test is an exact equals on the
        // Class. A new model class needs a branch here and in every other chain in this class.
        if (clazz.equals(UserCapabilities.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_UserCapabilitiesRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(StaffSearchOrganization.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchOrganizationRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(StaffSearchAssignmentRoles.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchAssignmentRolesRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ResponseTeamAssignment.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_ResponseTeamAssignmentRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(AssignmentInformation.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentInformationRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(Assignment.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(AssignedOrganization.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignedOrganizationRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(Setting.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_settings_SettingRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(OrganizationMini.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_organizationmini_OrganizationMiniRealmProxy.createColumnInfo(schemaInfo);
        } else {
            // Reached when clazz passes checkClass but is none of the nine, for example a model
            // class that is not listed in MODEL_CLASSES.
            throw getMissingProxyClassException(clazz);
        }

    }

    /**
     * Returns the fixed name under which each class is stored, and each name equals the class's
     * simple name: Setting.class gives "Setting". The strings must match getClazzImpl exactly,
     * because that method turns the same name back into the class.
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(UserCapabilities.class)) {
            return "UserCapabilities";
        } else if (clazz.equals(StaffSearchOrganization.class)) {
            return "StaffSearchOrganization";
        } else if (clazz.equals(StaffSearchAssignmentRoles.class)) {
            return "StaffSearchAssignmentRoles";
        } else if (clazz.equals(ResponseTeamAssignment.class)) {
            return "ResponseTeamAssignment";
        } else if (clazz.equals(AssignmentInformation.class)) {
            return "AssignmentInformation";
        } else if (clazz.equals(Assignment.class)) {
            return "Assignment";
        } else if (clazz.equals(AssignedOrganization.class)) {
            return "AssignedOrganization";
        } else if (clazz.equals(Setting.class)) {
            return "Setting";
        } else if (clazz.equals(OrganizationMini.class)) {
            return "OrganizationMini";
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reverse of getSimpleClassNameImpl. The comparisons are exact and case-sensitive, so
     * "Assignment" returns Assignment.class, and "AssignmentInformation" matches only its own
     * branch whatever the order. A name that differs only in case, such as "setting", reaches the
     * missing-proxy exception.
     */
    @Override
    public Class<? extends RealmModel> getClazzImpl(String className) {
        // Checks the name before any string comparison, so the equals calls below run on an
        // argument that has passed this check.
        checkClassName(className);

        if (className.equals("UserCapabilities")) {
            return UserCapabilities.class;
        } else if (className.equals("StaffSearchOrganization")) {
            return StaffSearchOrganization.class;
        } else if (className.equals("StaffSearchAssignmentRoles")) {
            return StaffSearchAssignmentRoles.class;
        } else if (className.equals("ResponseTeamAssignment")) {
            return ResponseTeamAssignment.class;
        } else if (className.equals("AssignmentInformation")) {
            return AssignmentInformation.class;
        } else if (className.equals("Assignment")) {
            return Assignment.class;
        } else if (className.equals("AssignedOrganization")) {
            return AssignedOrganization.class;
        } else if (className.equals("Setting")) {
            return Setting.class;
        } else if (className.equals("OrganizationMini")) {
            return OrganizationMini.class;
        } else {
            throw getMissingProxyClassException(className);
        }
    }

    /**
     * Only StaffSearchAssignmentRoles, AssignmentInformation and Setting report a primary key. If
     * a primary key is added to or removed from a model class, this list must change to match.
     */
    @Override
    public boolean hasPrimaryKeyImpl(Class<? extends RealmModel> clazz) {
        // isAssignableFrom accepts subclasses, so a proxy class of one of these three also gives
        // true. Any other class gives false rather than throwing, including one outside the nine.
        // For example, the Setting proxy class passes the third test, while UserCapabilities.class
        // fails all three.
        return StaffSearchAssignmentRoles.class.isAssignableFrom(clazz) ||
                AssignmentInformation.class.isAssignableFrom(clazz) ||
                Setting.class.isAssignableFrom(clazz);
    }

    /**
     * Builds an empty proxy object for clazz, bound to the given realm, row and column info. The
     * proxies are built with no constructor arguments, so these values reach them only through the
     * per-thread object context set below, together with the default-value flag and the excluded
     * field list.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // Fetched before the try so that the finally block can always clear the same context
        // object.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // Set before construction so that the new proxy finds this row. If baseRealm is not a
            // BaseRealm, the cast throws inside the try and the context is still cleared.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // Checked inside the try, so a rejected class still leaves the context cleared.
            checkClass(clazz);

            if (clazz.equals(UserCapabilities.class)) {
                // clazz.cast checks the new proxy against the requested type. A proxy's superclass
                // is its model class, so the cast succeeds for the matching branch.
                return clazz.cast(new io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_UserCapabilitiesRealmProxy());
            } else if (clazz.equals(StaffSearchOrganization.class)) {
                return clazz.cast(new io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchOrganizationRealmProxy());
            } else if (clazz.equals(StaffSearchAssignmentRoles.class)) {
                return clazz.cast(new io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchAssignmentRolesRealmProxy());
            } else if (clazz.equals(ResponseTeamAssignment.class)) {
                return clazz.cast(new io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_ResponseTeamAssignmentRealmProxy());
            } else if (clazz.equals(AssignmentInformation.class)) {
                return clazz.cast(new io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentInformationRealmProxy());
            } else if (clazz.equals(Assignment.class)) {
                return clazz.cast(new io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentRealmProxy());
            } else if (clazz.equals(AssignedOrganization.class)) {
                return clazz.cast(new io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignedOrganizationRealmProxy());
            } else if (clazz.equals(Setting.class)) {
                return clazz.cast(new io.realm.com_ralvenex_uniteidentityprovider_models_settings_SettingRealmProxy());
            } else if (clazz.equals(OrganizationMini.class)) {
                return clazz.cast(new io.realm.com_ralvenex_uniteidentityprovider_models_organizationmini_OrganizationMiniRealmProxy());
            } else {
                // An unknown class throws here, and the finally block still runs before the
                // exception leaves.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing on every exit keeps one call's row and column info away from a later
            // construction on the same thread.
            objectContext.clear();
        }
    }

    /**
     * Returns the same unmodifiable set on every call without copying it, so all callers share one
     * instance.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Copies obj into realm, or updates the existing managed row when update is true, and returns
     * the managed result cast back to E. The cache of source objects and the proxies already
     * produced for them is passed to the proxy's own copyOrUpdate, and so is flags, unchanged. No
     * checkClass runs here, and a null obj throws NullPointerException at getClass.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // Example: a managed Setting arrives as its proxy, whose superclass is Setting, so clazz
        // is Setting.class. A plain new Setting() gives Setting.class directly. Either way the
        // Setting branch runs.
        if (clazz.equals(UserCapabilities.class)) {
            // Column info is looked up from the realm's schema on every call and cast to the
            // class-specific type. The cast holds only because createColumnInfo built that object
            // with the same class's proxy.
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_UserCapabilitiesRealmProxy.copyOrUpdate(realm, (io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_UserCapabilitiesRealmProxy.UserCapabilitiesColumnInfo) realm.getSchema().getColumnInfo(UserCapabilities.class), (UserCapabilities) obj, update, cache, flags));
        } else if (clazz.equals(StaffSearchOrganization.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchOrganizationRealmProxy.copyOrUpdate(realm, (io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchOrganizationRealmProxy.StaffSearchOrganizationColumnInfo) realm.getSchema().getColumnInfo(StaffSearchOrganization.class), (StaffSearchOrganization) obj, update, cache, flags));
        } else if (clazz.equals(StaffSearchAssignmentRoles.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchAssignmentRolesRealmProxy.copyOrUpdate(realm, (io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchAssignmentRolesRealmProxy.StaffSearchAssignmentRolesColumnInfo) realm.getSchema().getColumnInfo(StaffSearchAssignmentRoles.class), (StaffSearchAssignmentRoles) obj, update, cache, flags));
        } else if (clazz.equals(ResponseTeamAssignment.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_ResponseTeamAssignmentRealmProxy.copyOrUpdate(realm, (io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_ResponseTeamAssignmentRealmProxy.ResponseTeamAssignmentColumnInfo) realm.getSchema().getColumnInfo(ResponseTeamAssignment.class), (ResponseTeamAssignment) obj, update, cache, flags));
        } else if (clazz.equals(AssignmentInformation.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentInformationRealmProxy.copyOrUpdate(realm, (io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentInformationRealmProxy.AssignmentInformationColumnInfo) realm.getSchema().getColumnInfo(AssignmentInformation.class), (AssignmentInformation) obj, update, cache, flags));
        } else if (clazz.equals(Assignment.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentRealmProxy.copyOrUpdate(realm, (io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentRealmProxy.AssignmentColumnInfo) realm.getSchema().getColumnInfo(Assignment.class), (Assignment) obj, update, cache, flags));
        } else if (clazz.equals(AssignedOrganization.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignedOrganizationRealmProxy.copyOrUpdate(realm, (io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignedOrganizationRealmProxy.AssignedOrganizationColumnInfo) realm.getSchema().getColumnInfo(AssignedOrganization.class), (AssignedOrganization) obj, update, cache, flags));
        } else if (clazz.equals(Setting.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_settings_SettingRealmProxy.copyOrUpdate(realm, (io.realm.com_ralvenex_uniteidentityprovider_models_settings_SettingRealmProxy.SettingColumnInfo) realm.getSchema().getColumnInfo(Setting.class), (Setting) obj, update, cache, flags));
        } else if (clazz.equals(OrganizationMini.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_organizationmini_OrganizationMiniRealmProxy.copyOrUpdate(realm, (io.realm.com_ralvenex_uniteidentityprovider_models_organizationmini_OrganizationMiniRealmProxy.OrganizationMiniColumnInfo) realm.getSchema().getColumnInfo(OrganizationMini.class), (OrganizationMini) obj, update, cache, flags));
        } else {
            // A non-proxy subclass of a model class gives its own class in the resolution above,
            // matches no branch and throws here.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts one object and returns the long value that the class's proxy insert produces. The
     * caller's cache, which maps objects to long values, goes to the proxy unchanged, so the
     * caller can share one map across several insert calls.
     */
    @Override
    public long insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        // Class resolution follows the same proxy-or-plain rule as copyOrUpdate. With no
        // checkClass call, an unlisted class is reported only by the final throw.
        if (clazz.equals(UserCapabilities.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_UserCapabilitiesRealmProxy.insert(realm, (UserCapabilities) object, cache);
        } else if (clazz.equals(StaffSearchOrganization.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchOrganizationRealmProxy.insert(realm, (StaffSearchOrganization) object, cache);
        } else if (clazz.equals(StaffSearchAssignmentRoles.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchAssignmentRolesRealmProxy.insert(realm, (StaffSearchAssignmentRoles) object, cache);
        } else if (clazz.equals(ResponseTeamAssignment.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_ResponseTeamAssignmentRealmProxy.insert(realm, (ResponseTeamAssignment) object, cache);
        } else if (clazz.equals(AssignmentInformation.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentInformationRealmProxy.insert(realm, (AssignmentInformation) object, cache);
        } else if (clazz.equals(Assignment.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentRealmProxy.insert(realm, (Assignment) object, cache);
        } else if (clazz.equals(AssignedOrganization.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignedOrganizationRealmProxy.insert(realm, (AssignedOrganization) object, cache);
        } else if (clazz.equals(Setting.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_settings_SettingRealmProxy.insert(realm, (Setting) object, cache);
        } else if (clazz.equals(OrganizationMini.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_organizationmini_OrganizationMiniRealmProxy.insert(realm, (OrganizationMini) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a whole collection by dispatching on the first element's class alone. That element
     * goes through the single-object insert, and the rest of the same iterator goes to that
     * class's bulk insert. Every later element is therefore handled by the first element's proxy,
     * and the collection is not split by class here.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object;
        // One cache serves the whole call, sized from the collection's element count. The
        // single-object call and the bulk call both receive this same map.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection skips everything: no class is resolved, nothing is written and no
        // exception is thrown.
        if (iterator.hasNext()) {
            //  access the first element to figure out the class and then begin the insert traversal
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // Example: for a list of three Setting objects, the first is inserted here and the
            // other two by the Setting proxy's bulk insert below, all with the same cache.
            if (clazz.equals(UserCapabilities.class)) {
                io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_UserCapabilitiesRealmProxy.insert(realm, (UserCapabilities) object, cache);
            } else if (clazz.equals(StaffSearchOrganization.class)) {
                io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchOrganizationRealmProxy.insert(realm, (StaffSearchOrganization) object, cache);
            } else if (clazz.equals(StaffSearchAssignmentRoles.class)) {
                io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchAssignmentRolesRealmProxy.insert(realm, (StaffSearchAssignmentRoles) object, cache);
            } else if (clazz.equals(ResponseTeamAssignment.class)) {
                io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_ResponseTeamAssignmentRealmProxy.insert(realm, (ResponseTeamAssignment) object, cache);
            } else if (clazz.equals(AssignmentInformation.class)) {
                io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentInformationRealmProxy.insert(realm, (AssignmentInformation) object, cache);
            } else if (clazz.equals(Assignment.class)) {
                io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentRealmProxy.insert(realm, (Assignment) object, cache);
            } else if (clazz.equals(AssignedOrganization.class)) {
                io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignedOrganizationRealmProxy.insert(realm, (AssignedOrganization) object, cache);
            } else if (clazz.equals(Setting.class)) {
                io.realm.com_ralvenex_uniteidentityprovider_models_settings_SettingRealmProxy.insert(realm, (Setting) object, cache);
            } else if (clazz.equals(OrganizationMini.class)) {
                io.realm.com_ralvenex_uniteidentityprovider_models_organizationmini_OrganizationMiniRealmProxy.insert(realm, (OrganizationMini) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // Reached only when there are at least two elements. The iterator already points past
            // the first element, so the bulk call never sees it again.
            if (iterator.hasNext()) {
                if (clazz.equals(UserCapabilities.class)) {
                    // The bulk proxy insert receives the iterator itself rather than a collection,
                    // so it takes every element that remains.
                    io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_UserCapabilitiesRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(StaffSearchOrganization.class)) {
                    io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchOrganizationRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(StaffSearchAssignmentRoles.class)) {
                    io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchAssignmentRolesRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ResponseTeamAssignment.class)) {
                    io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_ResponseTeamAssignmentRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(AssignmentInformation.class)) {
                    io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentInformationRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Assignment.class)) {
                    io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(AssignedOrganization.class)) {
                    io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignedOrganizationRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Setting.class)) {
                    io.realm.com_ralvenex_uniteidentityprovider_models_settings_SettingRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(OrganizationMini.class)) {
                    io.realm.com_ralvenex_uniteidentityprovider_models_organizationmini_OrganizationMiniRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Uses the same dispatch as the single-object insert, but calls each proxy's insertOrUpdate
     * instead of insert. The long result and the cache pass straight through.
     */
    @Override
    public long insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // An object that is already managed arrives as a proxy and resolves to its model class, so
        // it takes the same branch as an unmanaged instance of that class.
        if (clazz.equals(UserCapabilities.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_UserCapabilitiesRealmProxy.insertOrUpdate(realm, (UserCapabilities) obj, cache);
        } else if (clazz.equals(StaffSearchOrganization.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchOrganizationRealmProxy.insertOrUpdate(realm, (StaffSearchOrganization) obj, cache);
        } else if (clazz.equals(StaffSearchAssignmentRoles.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchAssignmentRolesRealmProxy.insertOrUpdate(realm, (StaffSearchAssignmentRoles) obj, cache);
        } else if (clazz.equals(ResponseTeamAssignment.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_ResponseTeamAssignmentRealmProxy.insertOrUpdate(realm, (ResponseTeamAssignment) obj, cache);
        } else if (clazz.equals(AssignmentInformation.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentInformationRealmProxy.insertOrUpdate(realm, (AssignmentInformation) obj, cache);
        } else if (clazz.equals(Assignment.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentRealmProxy.insertOrUpdate(realm, (Assignment) obj, cache);
        } else if (clazz.equals(AssignedOrganization.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignedOrganizationRealmProxy.insertOrUpdate(realm, (AssignedOrganization) obj, cache);
        } else if (clazz.equals(Setting.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_settings_SettingRealmProxy.insertOrUpdate(realm, (Setting) obj, cache);
        } else if (clazz.equals(OrganizationMini.class)) {
            return io.realm.com_ralvenex_uniteidentityprovider_models_organizationmini_OrganizationMiniRealmProxy.insertOrUpdate(realm, (OrganizationMini) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Mirrors the collection insert. The first element's class picks the proxy, that element is
     * written alone, and the rest of the iterator goes to the same proxy's bulk insertOrUpdate
     * with the shared cache. An empty collection does nothing.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object;
        // Shared by the first write and the bulk write, so the entries added by the first write
        // are present when the bulk write starts.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the class and then begin the insert traversal
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // The first element alone decides the proxy for the whole collection, as in insert.
            if (clazz.equals(UserCapabilities.class)) {
                io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_UserCapabilitiesRealmProxy.insertOrUpdate(realm, (UserCapabilities) object, cache);
            } else if (clazz.equals(StaffSearchOrganization.class)) {
                io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchOrganizationRealmProxy.insertOrUpdate(realm, (StaffSearchOrganization) object, cache);
            } else if (clazz.equals(StaffSearchAssignmentRoles.class)) {
                io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchAssignmentRolesRealmProxy.insertOrUpdate(realm, (StaffSearchAssignmentRoles) object, cache);
            } else if (clazz.equals(ResponseTeamAssignment.class)) {
                io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_ResponseTeamAssignmentRealmProxy.insertOrUpdate(realm, (ResponseTeamAssignment) object, cache);
            } else if (clazz.equals(AssignmentInformation.class)) {
                io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentInformationRealmProxy.insertOrUpdate(realm, (AssignmentInformation) object, cache);
            } else if (clazz.equals(Assignment.class)) {
                io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentRealmProxy.insertOrUpdate(realm, (Assignment) object, cache);
            } else if (clazz.equals(AssignedOrganization.class)) {
                io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignedOrganizationRealmProxy.insertOrUpdate(realm, (AssignedOrganization) object, cache);
            } else if (clazz.equals(Setting.class)) {
                io.realm.com_ralvenex_uniteidentityprovider_models_settings_SettingRealmProxy.insertOrUpdate(realm, (Setting) object, cache);
            } else if (clazz.equals(OrganizationMini.class)) {
                io.realm.com_ralvenex_uniteidentityprovider_models_organizationmini_OrganizationMiniRealmProxy.insertOrUpdate(realm, (OrganizationMini) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // Reached only when a second element is waiting; the same iterator continues from
            // there.
            if (iterator.hasNext()) {
                if (clazz.equals(UserCapabilities.class)) {
                    io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_UserCapabilitiesRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(StaffSearchOrganization.class)) {
                    io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchOrganizationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(StaffSearchAssignmentRoles.class)) {
                    io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchAssignmentRolesRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ResponseTeamAssignment.class)) {
                    io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_ResponseTeamAssignmentRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(AssignmentInformation.class)) {
                    io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentInformationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Assignment.class)) {
                    io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(AssignedOrganization.class)) {
                    io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignedOrganizationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Setting.class)) {
                    io.realm.com_ralvenex_uniteidentityprovider_models_settings_SettingRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(OrganizationMini.class)) {
                    io.realm.com_ralvenex_uniteidentityprovider_models_organizationmini_OrganizationMiniRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Creates an object of clazz from a JSONObject, or updates one when update is true, by handing
     * the JSON to the class's proxy, and casts the result to E. A JSONException from the proxy
     * reaches the caller unchanged.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Unlike copyOrUpdate and insert, this path checks the class before any branch runs.
        checkClass(clazz);

        if (clazz.equals(UserCapabilities.class)) {
            // The update flag passes through unchanged, and the proxy decides whether an existing
            // row is used.
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_UserCapabilitiesRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(StaffSearchOrganization.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchOrganizationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(StaffSearchAssignmentRoles.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchAssignmentRolesRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ResponseTeamAssignment.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_ResponseTeamAssignmentRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(AssignmentInformation.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentInformationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Assignment.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(AssignedOrganization.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignedOrganizationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Setting.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_settings_SettingRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(OrganizationMini.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_organizationmini_OrganizationMiniRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Stream form of the JSONObject method: the JsonReader goes to the class's proxy, which builds
     * the object from it. There is no update flag here, and an IOException raised while reading
     * reaches the caller.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        checkClass(clazz);

        if (clazz.equals(UserCapabilities.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_UserCapabilitiesRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(StaffSearchOrganization.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchOrganizationRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(StaffSearchAssignmentRoles.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchAssignmentRolesRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ResponseTeamAssignment.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_ResponseTeamAssignmentRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(AssignmentInformation.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentInformationRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Assignment.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(AssignedOrganization.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignedOrganizationRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Setting.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_settings_SettingRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(OrganizationMini.class)) {
            return clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_organizationmini_OrganizationMiniRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Makes an unmanaged copy of a managed object. maxDepth passes through as the limit and 0 as
     * the starting depth. The class always comes from the superclass, with no instanceof test as
     * in copyOrUpdate, so realmObject is expected to be a proxy instance.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        // Example: a managed UserCapabilities proxy has UserCapabilities as its superclass, so
        // this branch runs, and the proxy's copy starts at depth 0 with the caller's maxDepth and
        // cache.
        if (clazz.equals(UserCapabilities.class)) {
            //noinspection unchecked
            return (E) clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_UserCapabilitiesRealmProxy.createDetachedCopy((UserCapabilities) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(StaffSearchOrganization.class)) {
            //noinspection unchecked
            return (E) clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchOrganizationRealmProxy.createDetachedCopy((StaffSearchOrganization) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(StaffSearchAssignmentRoles.class)) {
            //noinspection unchecked
            return (E) clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_StaffSearchAssignmentRolesRealmProxy.createDetachedCopy((StaffSearchAssignmentRoles) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ResponseTeamAssignment.class)) {
            //noinspection unchecked
            return (E) clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_ResponseTeamAssignmentRealmProxy.createDetachedCopy((ResponseTeamAssignment) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(AssignmentInformation.class)) {
            //noinspection unchecked
            return (E) clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentInformationRealmProxy.createDetachedCopy((AssignmentInformation) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Assignment.class)) {
            //noinspection unchecked
            return (E) clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignmentRealmProxy.createDetachedCopy((Assignment) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(AssignedOrganization.class)) {
            //noinspection unchecked
            return (E) clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_staffsearch_AssignedOrganizationRealmProxy.createDetachedCopy((AssignedOrganization) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Setting.class)) {
            //noinspection unchecked
            return (E) clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_settings_SettingRealmProxy.createDetachedCopy((Setting) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(OrganizationMini.class)) {
            //noinspection unchecked
            return (E) clazz.cast(io.realm.com_ralvenex_uniteidentityprovider_models_organizationmini_OrganizationMiniRealmProxy.createDetachedCopy((OrganizationMini) realmObject, 0, maxDepth, cache));
        } else {
            // Also reached by a non-proxy object whose parent class is not one of the nine.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * None of the nine classes is embedded, so every listed class returns false. Unlike
     * hasPrimaryKeyImpl, a class outside the set throws instead of returning false.
     */
    @Override
    public <E extends RealmModel> boolean isEmbedded(Class<E> clazz) {
        // The tests use equals on the exact Class, so a proxy class passed here matches none of
        // the nine and throws, although hasPrimaryKeyImpl would accept it.
        if (clazz.equals(UserCapabilities.class)) {
            return false;
        } else if (clazz.equals(StaffSearchOrganization.class)) {
            return false;
        } else if (clazz.equals(StaffSearchAssignmentRoles.class)) {
            return false;
        } else if (clazz.equals(ResponseTeamAssignment.class)) {
            return false;
        } else if (clazz.equals(AssignmentInformation.class)) {
            return false;
        } else if (clazz.equals(Assignment.class)) {
            return false;
        } else if (clazz.equals(AssignedOrganization.class)) {
            return false;
        } else if (clazz.equals(Setting.class)) {
            return false;
        } else if (clazz.equals(OrganizationMini.class)) {
            return false;
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Every listed class throws a not-embedded exception, which agrees with isEmbedded returning
     * false for all nine, so the method never returns normally. managedObject is expected to be a
     * proxy, because its superclass picks the branch.
     */
    @Override
    public <E extends RealmModel> void updateEmbeddedObject(Realm realm, E unmanagedObject, E managedObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // The managed object is a generated RealmProxy, so its superclass is the model class
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) managedObject.getClass().getSuperclass();

        if (clazz.equals(UserCapabilities.class)) {
            // The exception names the class by its full package-qualified name, not the short
            // stored name that getSimpleClassNameImpl returns.
            throw getNotEmbeddedClassException("com.ralvenex.uniteidentityprovider.models.staffsearch.UserCapabilities");
        } else if (clazz.equals(StaffSearchOrganization.class)) {
            throw getNotEmbeddedClassException("com.ralvenex.uniteidentityprovider.models.staffsearch.StaffSearchOrganization");
        } else if (clazz.equals(StaffSearchAssignmentRoles.class)) {
            throw getNotEmbeddedClassException("com.ralvenex.uniteidentityprovider.models.staffsearch.StaffSearchAssignmentRoles");
        } else if (clazz.equals(ResponseTeamAssignment.class)) {
            throw getNotEmbeddedClassException("com.ralvenex.uniteidentityprovider.models.staffsearch.ResponseTeamAssignment");
        } else if (clazz.equals(AssignmentInformation.class)) {
            throw getNotEmbeddedClassException("com.ralvenex.uniteidentityprovider.models.staffsearch.AssignmentInformation");
        } else if (clazz.equals(Assignment.class)) {
            throw getNotEmbeddedClassException("com.ralvenex.uniteidentityprovider.models.staffsearch.Assignment");
        } else if (clazz.equals(AssignedOrganization.class)) {
            throw getNotEmbeddedClassException("com.ralvenex.uniteidentityprovider.models.staffsearch.AssignedOrganization");
        } else if (clazz.equals(Setting.class)) {
            throw getNotEmbeddedClassException("com.ralvenex.uniteidentityprovider.models.settings.Setting");
        } else if (clazz.equals(OrganizationMini.class)) {
            throw getNotEmbeddedClassException("com.ralvenex.uniteidentityprovider.models.organizationmini.OrganizationMini");
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Always returns true; the value is constant and takes no input.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
