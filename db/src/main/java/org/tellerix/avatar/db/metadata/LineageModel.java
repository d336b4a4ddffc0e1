/*
 * Pairs a set of source strings with a set of target strings.
 */
package org.tellerix.avatar.db.metadata;

import java.util.Set;

import lombok.Data;

@Data
public class LineageModel {
    private Set<String> sourceList;
    private Set<String> targetList;
}
