/*
 * Reorders the tables of a multi-table statement by a numeric score, lowest first, and rewrites
 * its plan entries to match. optimizeJoinOrder gives each table a starting score and groups
 * two-table conditions that share literals. It then runs every plan entry through applyJoinCosts
 * and penalizeOrder, and sorts the scores into one permutation. That permutation is applied to the
 * plan entries, the statement mapping and the table array together. The where list and the plan
 * list run in parallel: entry i of each describes condition i, and createPlanEntry rebuilds an
 * entry whenever that condition's operands are rewritten.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.CacheMap;
import com.valsalia.global.FlagSet;
import com.valsalia.global.ObjectList;
import java.sql.SQLException;

/**
 * Query planning helpers.
 *
 * <p>Orders the tables of a multi-table statement by estimated cost and
 * builds the plan entries that describe how each condition can use the
 * indexes of the tables it refers to.</p>
 */
public final class CursorUtil {
    private static final int MIN_TABLES=2;
    private static final int BUFFER_SIZE=32;

    /**
     * Expects pl to hold one Branch per condition in wl, at the same index. fl is passed unchanged
     * to createPlanEntry as its mode. Results go back into s: its tables and mapping are permuted
     * in place, and entries of pl may be replaced.
     */
    private static void optimizeJoinOrder(QueryState s,
        ObjectList wl, ObjectList pl, int fl) throws SQLException
    {
        // With zero or one table there is no order to choose, and only a StatementData carries the
        // mapping that must follow a reordering.
        if (s.tables.length <= 1 || !(s instanceof StatementData))
            return;
        final AbstractMetaData[] tables = s.tables;
        final int totalCost = tables.length;
        int[] costs = new int[totalCost];
        for (int i = 0; i < totalCost; i++) {
            // Lower scores sort first. The i*200 step keeps the original order as the tie-break:
            // with no other change, table 2 scores 600000400 and stays after table 1 at 600000200.
            costs[i] = 600000000 + i * 200;
            if (tables[i] instanceof JoinedTable) {
                // Example: a JoinedTable at position 1 scores 600000200 - 80000 = 599920200, below
                // a plain table at position 0 with 600000000, so the two swap unless later steps
                // change that.
                costs[i] -= 80000;
            }
            else
            if (tables[i] instanceof ColumnRef) {
                final ColumnRef column = (ColumnRef)tables[i];
                if (!column.descriptor.active) {
                    // An inactive descriptor lowers the score by far more than any other single
                    // adjustment here, so such tables move ahead of active ones.
                    costs[i] -= 200000000;
                }
                // The 300 taken here is more than the 200 step between neighbours, so when nothing
                // else differs this table passes the one just before it.
                if (column.descriptor.header.index.current != null) {
                    costs[i] -= 200;
                    costs[i] -= 100;
                }
            }
            else
            if (tables[i] instanceof AbstractRecordSet) {
            }
        }
        boolean hasClause = false;
        CacheMap alides = null;
        // First pass: only conditions naming more than one table count. Among those, an
        // opcode-1036 binary operation between two single-table operands is grouped, and groups
        // merge whenever two conditions share a literal, so a chain of such conditions ends up in
        // one FlagSet of condition indexes.
        for (int i = 0; i < pl.size(); i++) {
            final Branch ti = (Branch) pl.get(i);
            if (ti.operandTables == null)
                continue;
            int idx = 0;
            // a leading marker entry is skipped
            if (ti.tableIds[idx] == -2147483546)
                idx++;
            // Entries whose first real table id is negative are ignored here, in the second pass
            // and in applyJoinCosts.
            if (ti.tableIds[idx] < 0)
                continue;
            // A single remaining id means a one-table condition, which is left for the second
            // pass.
            if (idx == ti.tableIds.length - 1)
                continue;
            // Any multi-table condition, grouped or not, turns on the follow-set bookkeeping
            // below.
            hasClause = true;
            if (ti.tableIds.length - idx != 2 || ti.operands.length != 2 ||
                ti.operandTables[0].length != 1 || ti.operandTables[1].length != 1 ||
                !(wl.get(i) instanceof com.valsalia.aggregate.BinaryOperation) ||
                ((com.valsalia.aggregate.BinaryOperation)wl.get(i)).opcode != 1036 ||
                wl.get(i) instanceof FilterCondition
                   && ((FilterCondition)wl.get(i)).right instanceof IndexedValues)
                continue;
            // conditions linked through a shared literal are collected into one group
            if (alides == null)
                alides = new CacheMap(10, true);
            // Example: condition 0 with literals A and B finds no group, so a new group is stored
            // under both keys; condition 1 with B and C gets that group as g1 and null as g2, so C
            // is mapped to it and index 1 joins it.
            FlagSet g1 = (FlagSet)
                alides.get(ti.literals[0]);
            FlagSet g2 = (FlagSet)
                alides.get(ti.literals[1]);
            FlagSet group;
            if (g1 == g2) {
                group = g1;
                if (g1 == null) {
                    group = new FlagSet();
                    alides.put(ti.literals[0], group);
                    alides.put(ti.literals[1], group);
                }
            }
            else if (g2 == null) {
                group = g1;
                alides.put(ti.literals[1], group);
            }
            else {
                // When the two literals already map to different groups, g1's members move into g2
                // and every key that pointed at g1 is repointed, so no literal keeps a stale
                // group.
                group = g2;
                alides.put(ti.literals[0], group);
                if (g1 != null) {
                    group.addAll(g1);
                    Object[] alides2 = alides.keys();
                    for (int k = 0; k < alides2.length; k++) {
                        if (alides.get(alides2[k]) != g1)
                            continue;
                        alides.put(alides2[k], group);
                    }
                }
            }
            group.add(i);
        }
        if (alides != null) {
            // Second pass: a one-table opcode-1036 condition, where exactly one operand has a
            // non-negative table id, seeds propagation through the group keyed by that operand's
            // literal.
            for (int i = 0; i < pl.size(); i++) {
                final Branch ti = (Branch) pl.get(i);
                if (ti.operandTables == null)
                    continue;
                int idx = 0;
                if (ti.tableIds[idx] == -2147483546)
                    idx++;
                if (ti.tableIds[idx] < 0)
                    continue;
                if (idx != ti.tableIds.length - 1)
                    continue;
                if (ti.operands.length != 2 || ti.operandTables[0].length != 1 ||
                    ti.operandTables[1].length != 1 ||
                    (ti.operandTables[0][0] < 0 || ti.operandTables[1][0] >= 0) &&
                    (ti.operandTables[0][0] >= 0 || ti.operandTables[1][0] < 0) ||
                    !(wl.get(i) instanceof com.valsalia.aggregate.BinaryOperation) ||
                    ((com.valsalia.aggregate.BinaryOperation)wl.get(i)).opcode != 1036 ||
                    wl.get(i) instanceof FilterCondition
                       && ((FilterCondition)wl.get(i)).right instanceof IndexedValues)
                    continue;
                Object other = null;
                CacheMap aliases = new CacheMap(10, true);
                FlagSet g1 = null;
                Object obj = null;
                // obj is the operand on the side with the negative table id. Removing this key
                // stops a later seed with the same literal from taking the group again.
                if (ti.operandTables[0][0] >= 0) {
                    g1 = (FlagSet)
                        alides.remove(ti.literals[0]);
                    if (g1 != null) {
                        com.valsalia.aggregate.BinaryOperation jp = (com.valsalia.aggregate.BinaryOperation)
                            wl.get(i);
                        obj = jp.right;
                        aliases.put(ti.literals[0], jp);
                    }
                } else {
                    g1 = (FlagSet)
                        alides.remove(ti.literals[1]);
                    if (g1 != null) {
                        com.valsalia.aggregate.BinaryOperation cond = (com.valsalia.aggregate.BinaryOperation)
                            wl.get(i);
                        obj = cond.left;
                        aliases.put(ti.literals[1], cond);
                    }
                }
                if (g1 != null) {
                    // Each group condition with a literal already reached gets that side replaced
                    // by obj, which turns it into a condition on its other table, and its other
                    // literal becomes reachable. The entry is rebuilt and removed from the group.
                    // The scan then restarts at 0, because a newly reached literal may unlock
                    // conditions already passed.
                    for (int j = 0; j < g1.size(); j++) {
                        final int k = g1.get(j);
                        final com.valsalia.aggregate.BinaryOperation jp = (com.valsalia.aggregate.BinaryOperation)
                            wl.get(k);
                        final Branch entry = (Branch) pl.get(k);
                        if (aliases.get(entry.literals[0]) != null) {
                            aliases.put(entry.literals[1], jp);
                            jp.left = obj;
                        }
                        else if (aliases.get(entry.literals[1]) != null) {
                            aliases.put(entry.literals[0], jp);
                            jp.right = obj;
                        }
                        else
                            continue;
                        pl.set(k, createPlanEntry(s, wl.get(k),
                            collectFlagsAt(wl, k, s, 32), fl));
                        g1.removeAt(j);
                        j = -1;
                    }
                    // A fully consumed group is removed from every key so it is not scored as a
                    // group below.
                    if (g1.size() == 0) {
                        Object[] keys = alides.keys();
                        for (int j = 0; j < keys.length; j++) {
                            if (alides.get(keys[j]) == g1)
                                alides.remove(keys[j]);
                        }
                    }
                }
            }
        }
        // calc marks tables that have already received the one-time 200000000 increase in
        // applyJoinCosts. geToFollow[t] collects the tables that share a multi-table condition
        // with t.
        final boolean[] calc = new boolean[totalCost];
        FlagSet appeared;
        if (hasClause) {
            appeared = new FlagSet();
        } else {
            appeared = null;
        }
        FlagSet geToFollow[];
        if (hasClause) {
            geToFollow = new FlagSet[totalCost];
        } else {
            geToFollow = null;
        }
        final ObjectList groupsList;
        if (alides == null) {
            groupsList = null;
        } else {
            groupsList = new ObjectList();
        }
        FlagSet[] groupMembers = null;
        // Each distinct group is scored with its own tmpBoolArray, so a table gets the 50-point
        // index bonus once per group rather than once per condition. Every table of the group then
        // lists all group members in its follow set.
        if (alides != null) {
            if (alides.size() > 0) {
                Object[] tmpAlides = alides.keys();
                for (int i = 0; i < tmpAlides.length; i++) {
                    final FlagSet g = (FlagSet)
                        alides.get(tmpAlides[i]);
                    if (groupsList.indexOf(g) < 0) {
                        groupsList.add(g);
                    }
                }
            }
            groupMembers = new FlagSet[groupsList.size()];
            for (int i = 0; i < groupMembers.length; i++) {
                groupMembers[i] = new FlagSet();
                final FlagSet g = (FlagSet)
                    groupsList.get(i);
                final boolean[] tmpBoolArray = new boolean[totalCost];
                for (int j = 0; j < g.size(); j++) {
                    final int idx = g.get(j);
                    applyJoinCosts(costs, calc, tmpBoolArray, geToFollow, wl, pl, idx);
                    appeared.add(idx);
                    final Branch ti = (Branch) pl.get(idx);
                    for (int k = 0; k < ti.tableIds.length; k++) {
                        if (ti.tableIds[k] >= 0 && groupMembers[i]
                            .indexOf(ti.tableIds[k]) < 0)
                            groupMembers[i]
                                .add(ti.tableIds[k]);
                    }
                }
                for (int j = 0; j < groupMembers[i].size(); j++) {
                    final int idx = groupMembers[i].get(j);
                    if (geToFollow[idx] == null) {
                        geToFollow[idx] = new FlagSet();
                    }
                    geToFollow[idx].addAll(groupMembers[i]);
                }
            }
        }
        // Conditions outside any group are scored one by one with gm null, so they also add their
        // own tables to the follow sets.
        for (int i = 0; i < pl.size(); i++) {
            if (appeared == null || appeared.indexOf(i) < 0)
                applyJoinCosts(costs, calc, null, geToFollow, wl, pl, i);
        }
        if (geToFollow != null) {
            // penalizeOrder runs once for each rank except the last, each time re-sorting the
            // current scores.
            for (int i = 0; i < totalCost - 1; i++)
                penalizeOrder(i, costs, geToFollow);
        }
        // syt maps each score to the table indexes holding it. When two tables tie, costs is
        // replaced by the distinct scores, so each score is visited once and all its tables are
        // numbered in turn.
        com.valsalia.util.IntHashTable syt = new com.valsalia.util.IntHashTable(totalCost);
        for (int i = 0; i < totalCost; i++)
            syt.put(costs[i], i);
        if (syt.size() != totalCost)
            costs = syt.keys();
        ArrayUtil.sort(costs);
        // adjust maps an old table index to its new position. In the JoinedTable example adjust
        // becomes {1, 0} and needAdjust is set; if every table keeps its position, nothing below
        // runs.
        final int[] adjust = new int[totalCost];
        boolean needAdjust = false;
        int idx = 0;
        for (int i = 0; i < costs.length; i++) {
            FlagSet ti = syt.get(costs[i]);
            for (int j = 0; j < ti.size(); j++) {
                if (ti.get(j) != idx)
                    needAdjust = true;
                adjust[ti.get(j)] = idx;
                idx++;
            }
        }
        StatementData ss = (StatementData)
            s;
        if (needAdjust) {
            int k;
            if (alides != null) {
                // For each group, head is the member that the new order places earliest.
                final FlagSet[] akt = groupMembers;
                for (k = 0; k < akt.length; k++) {
                    int head = -1;
                    for (int l = 0; l < akt[k].size(); l++) {
                        if (head < 0 || adjust[head] > adjust[akt[k].get(l)])
                            head = akt[k].get(l);
                    }
                    final FlagSet g = (FlagSet)
                        groupsList.get(k);
                    Object lj = null;
                    // Conditions for which ArrayUtil.indexOf gives head a position above 0 supply
                    // lj, the operand on head's side. Their tables leave akt and they leave the
                    // group.
                    for (int l = 0; l < g.size(); l++) {
                        final Branch li = (Branch) pl.get(g.get(l));
                        if (ArrayUtil.indexOf(li.tableIds, head) <= 0)
                            continue;
                        final com.valsalia.aggregate.BinaryOperation ojp = (com.valsalia.aggregate.BinaryOperation) wl.get(g.get(l));
                        lj = li.operandTables[0][0] == head ? ojp.left : ojp.right;
                        for (int m = 0; m < li.tableIds.length; m++) {
                            if (li.tableIds[m] >= 0)
                                akt[k].removeValue(li.tableIds[m]);
                        }
                        g.removeAt(l--);
                    }
                    if (lj == null)
                        continue;
                    // For each remaining condition not wholly inside akt: if only
                    // operandTables[1][0] is still in akt, the left operand becomes lj and that
                    // table leaves akt; otherwise the right operand becomes lj and
                    // operandTables[0][0] leaves akt. The entry is rebuilt and the scan restarts,
                    // because akt has shrunk.
                    for (int l = 0; l < g.size(); l++) {
                        final Branch li = (Branch) pl.get(g.get(l));
                        final com.valsalia.aggregate.BinaryOperation ojp = (com.valsalia.aggregate.BinaryOperation) wl.get(g.get(l));
                        if (akt[k].contains(li.operandTables[0][0]) &&
                            akt[k].contains(li.operandTables[1][0]))
                            continue;
                        if (akt[k].contains(li.operandTables[1][0])) {
                            ojp.left = lj;
                            akt[k].removeValue(li.operandTables[1][0]);
                        }
                        else {
                            ojp.right = lj;
                            akt[k].removeValue(li.operandTables[0][0]);
                        }
                        pl.set(g.get(l), createPlanEntry(s, wl.get(g.get(l)),
                            collectFlagsAt(wl, g.get(l),
                                            s, 32), fl));
                        g.removeAt(l);
                        l = -1;
                    }
                }
            }
            // Every plan entry's table ids are renumbered through adjust and re-sorted. The
            // statement mapping and the table array then get the same permutation, copied into the
            // existing array, so ids in pl still point at the same tables.
            for (k = 0; k < pl.size(); k++) {
                final Branch li = (Branch) pl.get(k);
                ArrayUtil.remap(li.tableIds, adjust);
                ArrayUtil.sort(li.tableIds);
                ArrayUtil.remapAll(li.operandTables, adjust);
                ArrayUtil.sortAll(li.operandTables);
            }
            ss.mapping.remap(adjust);
            AbstractMetaData[] neweligible = new AbstractMetaData[totalCost];
            for (int i = 0; i < totalCost; i++)
                neweligible[adjust[i]] = ss.tables[i];
            for (int i = 0; i < totalCost; i++)
                ss.tables[i] = neweligible[i];
        }
    }

    /**
     * Applies the score changes for plan entry i. For a multi-table entry it records follow sets
     * when gm is null and rewards each table whose operand has a positive index flag without bit
     * 128. For a one-table entry it rewards the table according to the opcode and flag bits of its
     * first qualifying operand. calc limits the 200000000 increase to once per table across all
     * calls.
     */
    private static void applyJoinCosts(int[] costs, boolean[] calc,
        boolean[] gm, FlagSet[] geToFollow, ObjectList wl, ObjectList pl,
        int i) {
        final Branch ti = (Branch) pl.get(i);
        if (ti.operandTables == null)
            return;
        int idx = 0;
        if (ti.tableIds[idx] == -2147483546)
            idx++;
        if (ti.tableIds[idx] < 0)
            return;
        if (idx != ti.tableIds.length - 1) 
        {
            int m0;
            for (m0 = idx; m0 < ti.tableIds.length; m0++) {
                final int t = ti.tableIds[m0];
                // Inside a group the caller fills the follow sets from the whole group, so only
                // ungrouped conditions add their own ids here.
                if (gm == null) {
                    if (geToFollow[t] == null)
                        geToFollow[t] = new FlagSet();
                    geToFollow[t]
                        .insert(0, ti.tableIds, idx,
                            ti.tableIds.length
                                 - idx);
                }
            }
            for (m0 = 0; m0 < ti.indexFlags.length; m0++) {
                idx = 0;
                if (ti.operandTables[m0][idx] == -2147483546)
                    idx++;
                if (ti.indexFlags[m0] <= 0 || (ti.indexFlags[m0] & 128) != 0)
                    continue;
                idx = ti.operandTables[m0][idx];
                // With gm given, the 50 is taken once per table per group; without it, once per
                // qualifying operand.
                if (gm == null ||
                    !gm[idx]) {
                    costs[idx] -= 50;
                    if (gm != null)
                        gm[idx] = true;
                }
                if (calc[idx])
                    continue;
                costs[idx] += 200000000;
                calc[idx] = true;
            }
            return;
        }
        idx = ti.tableIds[idx];
        // When both operands are on the same table the score drops by only 100, and no index
        // priority is applied.
        if (ti.operandTables.length == 2 &&
            ArrayUtil.indexOf(ti.operandTables[0], idx) >= 0 &&
            ArrayUtil.indexOf(ti.operandTables[1], idx) >= 0) {
            costs[idx] -= 100;
            return;
        }
        costs[idx] -= 200;
        for (int m = 0; m < ti.literals.length; m++) {
            if (ti.indexFlags[m] <= 0 ||
                (ti.indexFlags[m] & 128) != 0)
                continue;
            // Worked example: opcode 1071 starts at 9000. With flag bit 2 set and bit 4 clear it
            // becomes 13000, and the score drops by 13000 before the one-time 200000000 increase.
            // Only the first operand that passes the flag check is scored, because every path
            // after it returns.
            int priority = 10000;
            if (wl.get(i) instanceof com.valsalia.aggregate.BinaryOperation)
                switch (((com.valsalia.aggregate.BinaryOperation)wl.get(i)).
                        opcode)
                {
                case 1036:
                case 1037:
                    break;

                case 1071:
                    priority = 9000;
                    break;

                case 1081:
                    priority = 8000;
                    break;

                default:
                    priority = 5000;
                }
            if ((ti.indexFlags[m] & 4) != 0)
                priority += 3000;
            else if ((ti.indexFlags[m] & 2) != 0)
                priority += 4000;
            else if ((ti.indexFlags[m] & 8) != 0)
                priority += 100;
            costs[idx] -= priority;
            if (calc[idx])
                return;
            costs[idx] += 200000000;
            calc[idx] = true;
            return;
        }
    }

    /**
     * Walks tables in ascending score order and takes 300 from each one up to and including rank
     * i. At rank i it also takes 30 from every other table in that table's follow set, which pulls
     * joined tables toward it at the next sort. Tables ranked after i are unchanged.
     */
    private static final void penalizeOrder(int i, int[] costs, FlagSet[] gm) {
        com.valsalia.util.IntHashTable syt = new com.valsalia.util.IntHashTable(costs.length);
        for (int j = 0; j < costs.length; j++)
            syt.put(costs[j], j);
        int[] tmpSorted = syt.keys();
        ArrayUtil.sort(tmpSorted);
        int idx = 0;
        for (int j = 0; j < tmpSorted.length; j++) {
            FlagSet ti = syt.get(tmpSorted[j]);
            for (int k = 0; k < ti.size(); k++) {
                costs[ti.get(k)] -= 300;
                if (idx != i)
                    idx++;
                else {
                    FlagSet gt = gm[ti.get(k)];
                    if (gt == null)
                        return;
                    for (int l = 0; l < gt.size(); l++) {
                        if (ti.get(k) == gt.get(l))
                            continue;
                        costs[gt.get(l)] -= 30;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Renders a value as SQL text with the table's format temporarily cleared.
     */
    protected static String toSqlLiteral(AbstractMetaData cursor, Object v)
        throws SQLException
    {
        // The finally block puts the format back even when appendValue throws; when the format was
        // null, nothing is cleared or restored.
        StringBuffer sb = new StringBuffer();
        String format = cursor.getFormat();
        if (format != null)
            cursor.setFormat(null);
        try {
            sb = com.valsalia.aggregate.SqlOps.appendValue(sb, v);
        } finally {
            if (format != null)
                cursor.setFormat(format);
        }
        return sb.toString();
    }

    /**
     * Builds the Branch for one condition, with tables as its table ids. If canEvaluateDirectly
     * rejects a binary operation, the entry is returned with operands and operandTables unset,
     * which every caller here skips. Any other kind of condition is treated as a single operand
     * with opcode 1036.
     */
    private static Branch createPlanEntry(QueryState s, Object where, int[] tables, int mode) throws SQLException {
        Branch ls = new Branch();
        ls.tableIds = tables;
        int operator;
        boolean thisTableInFirst = false;
        if (where instanceof CachedValue)
            where = ((CachedValue) where).resolve();
        if (where instanceof com.valsalia.aggregate.BinaryOperation) {
            final com.valsalia.aggregate.BinaryOperation cp = (com.valsalia.aggregate.BinaryOperation) where;
            if (!canEvaluateDirectly(cp, s)) {
                return ls;
            }
            Object v1 = cp.left, v2 = cp.right;
            if (v1 instanceof CachedValue)
                v1 = ((CachedValue) v1).resolve();
            if (v2 instanceof CachedValue)
                v2 = ((CachedValue) v2).resolve();
            ls.operands = new Object[] { v1, v2 };
            operator = cp.opcode;
            // A first table id equal to the marker value sets thisTableInFirst, which later forces
            // the context array into getIndexFlags.
            thisTableInFirst = ls.tableIds[0] == -2147483546;
        }
        else {
            ls.operands = new Object[] { where };
            operator = 1036;
        }
        ls.operandTables = new int[ls.operands.length][];
        ls.literals = new String[ls.operands.length];
        ls.indexFlags = new int[ls.operands.length];
        for (int i = 0; i < ls.operands.length; i++)
            ls.operandTables[i] = collectOperandFlags(ls.operands, i, s, 32);
        // Literals and index flags are filled only when the operands do not end on the same table
        // id. Otherwise they stay null and 0, and applyJoinCosts ignores flags of 0 or less.
        if (ls.operandTables.length != 2
            || ls.operandTables[0][ls.operandTables[0].length - 1] != ls.operandTables[1][ls.
            operandTables[1].length - 1]) 
        {
            for (int i = 0; i < ls.operands.length; i++) {
                int idx = reduceFlags(ls.operandTables[i]);
                // When reduceFlags gives an id outside the table range, that operand gets no
                // literal and keeps 0 flags.
                if (idx < 0 || idx >= s.tables.length)
                    continue;
                StorageConfig lj = s.owner.
                    config;
                // With cachePages bit 8 set and a mode other than 10, a Cell operand of data type
                // 12 is skipped the same way.
                if ((lj.cachePages & 8) != 0
                    && lj.mode != 10 && (ls.operands[i] instanceof com.valsalia.aggregate.Cell) &&
                    ((com.valsalia.aggregate.Cell) ls.operands[i]).getDataType() == 12)
                    continue;
                ls.literals[i] = toSqlLiteral(s.tables[idx], ls.operands[i]);
                // Null is passed as the context only when mode is 0, thisTableInFirst is false,
                // delayedCloseMillis is at most 60000 and the table is not a ColumnRef; in every
                // other case the operand and config go in.
                ls.indexFlags[i] = s.tables[idx].
                                getIndexFlags(operator, ls.literals[i],
                              mode == 0 &&
                              !thisTableInFirst &&
                              lj.delayedCloseMillis <=
                              60000 && !(s.tables[idx] instanceof
                                        ColumnRef) ? null : new Object[] {
                              ls.operands[i], lj});
            }
        }
        return ls;
    }

}
