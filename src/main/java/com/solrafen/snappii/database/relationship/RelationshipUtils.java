/*
 * Looks up links between data sources: one overload resolves ids through the application config
 * and hands off to the object overload, which scans the child's relationship list for the parent's
 * id. The other two helpers filter one source's own relationship list by which side of each link
 * that source sits on.
 */
package com.solrafen.snappii.database.relationship;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.database.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RelationshipUtils {
    /**
     * Equal ids return null before any config lookup; if the config yields null for either id, the
     * overload below returns null.
     */
    public static Relationship getCommonRelationship(int childDataSourceId, int parentDataSourceId) {
        if (childDataSourceId == parentDataSourceId) {
            return null;
        } else {
            Config config = SnappiiApplication.getConfig();
            return getCommonRelationship(config.getDataSourceById(childDataSourceId), config.getDataSourceById(parentDataSourceId));
        }
    }

    /**
     * Returns the first relationship of childDataSource whose parent is parentDataSource, or null if either is
     * null, both share an id, or none matches.
     */
    public static Relationship getCommonRelationship(DataSource childDataSource, DataSource parentDataSource) {
        if (childDataSource == null || parentDataSource == null) {
            return null;
        }
        if (childDataSource.getId() == parentDataSource.getId()) {
            return null;
        }
        // Only the child's relationships are scanned, so a link stored only on the parent is not
        // found.
        for (Relationship r : childDataSource.getRelationships()) {
            if (parentDataSource.getId() == r.getParentDataSourceId()) {
                return r;
            }
        }
        return null;
    }

    /**
     * For each relationship, collects the id field on this source's side: the child field when it
     * is the child, otherwise the parent field. Links naming it on neither side add nothing, and a
     * link naming it on both sides adds only the child field. Null input yields an immutable empty
     * list.
     */
    public static List<String> getFieldsWithRelations(DataSource ds) {
        if (ds == null) return Collections.emptyList();
        List<String> res = new ArrayList<String>();
        for (Relationship relationship : ds.getRelationships()) {
            if (relationship.getChildDataSourceId() == ds.getId()) {
                res.add(relationship.getChildIdField());
            } else if (relationship.getParentDataSourceId() == ds.getId()) {
                res.add(relationship.getParentIdField());
            }
        }
        return res;
    }

    /**
     * Keeps only the relationships in which this source is the parent, i.e. its links to children.
     */
    public static List<Relationship> getChildRelationships(DataSource ds) {
        if (ds == null) return Collections.emptyList();
        List<Relationship> res = new ArrayList<Relationship>();
        for (Relationship relationship : ds.getRelationships()) {
            if (relationship.getParentDataSourceId() == ds.getId()) {
                res.add(relationship);
            }
        }
        return res;
    }
}
