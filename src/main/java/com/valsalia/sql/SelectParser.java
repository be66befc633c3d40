package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectStack;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.parser.ActionResult;
import com.valsalia.parser.ShiftReduceParser;
import com.valsalia.xml.parse.CharArraySource;

import java.sql.SQLException;

public class SelectParser extends ShiftReduceParser {

    protected static final short[][] forTable = ByteUtil.readShortArraysFromString("");

    protected static final short[][] intTable = ByteUtil.readShortArraysFromString("");

    protected static final short[][] hTable = ByteUtil.readShortArraysFromString("");

    @Override
    public short[][] buildRuleTable() {
        return forTable;
    }

    @Override
    public short[][] buildActionTable() {
        return intTable;
    }

    @Override
    public short[][] buildGotoTable() {
        return hTable;
    }

    protected SqlReducer engine;

    @Override
    protected void initialize() {
        engine = new SqlReducer();
    }

    @Override
    public ActionResult createNode(int ruleIndex, ShiftReduceParser parser, ObjectStack parserStack, int parserStackOffset)
            throws Exception {
        return engine.reduce(ruleIndex, parser, parserStack, parserStackOffset);
    }

    @Override
    public int getStartState() {
        return 0;
    }

    @Override
    public int getAcceptRule() {
        return 0;
    }

    @Override
    public int getEofToken() {
        return 0;
    }

    @Override
    public int getTokenType() {
        return 1;
    }

    private BaseConnection parent;

    private int fallbackCode;

    private String fallbackName = null;

    protected SelectParser(BaseConnection parent) {
        this.parent = parent;
    }

    private SelectParser(int fallbackCode, String fallbackName) {
        this.fallbackCode = fallbackCode;
        this.fallbackName = fallbackName;
    }

    protected StorageConfig getSession() {
        return parent == null ? null : parent.getStorageConfig();
    }

    protected int getFallbackCode() {
        return parent == null ? fallbackCode : getSession().cachePages;
    }

    protected String getFallbackName() {
        return parent == null ? fallbackName : getSession().name;
    }

    String sqlText;

    SqlLexer parser = new SqlLexer();

    @Override
    public void onStart() throws Exception {
        engine.parser = this;
        nextIndex = 0;
        fieldCount = parser.tokenize();
        position = 0;
        cache.clear();
        otherCache.clear();
    }

    ObjectList cache = new ObjectList(5);

    ObjectList otherCache = new ObjectList(5);

    private int nextIndex;

    @Override
    public ActionResult nextToken() throws Exception {
        return parser.getToken(nextIndex++);
    }

    public void parseSql(String sqlText) {
        this.sqlText = sqlText;
        parser.setSource(new CharArraySource(sqlText.toCharArray()));
    }

    int fieldCount;

    int position;

    /**
     * Parses a single expression by wrapping it in a SELECT statement and
     * returning the first selected item.
     */
    public static final Object parseSelectItem(int sessionLevel, String fragment, int fallbackCode, String fallbackName) throws SQLException {
        try {
            SelectParser parser = new SelectParser(fallbackCode, fallbackName);
            parser.parser.sessionLevel = sessionLevel;
            parser.parseSql("SELECT " + fragment);
            SelectQuery query = (SelectQuery) ((StatementList) parser.parse().value).statements.get(0);
            return query.columns.get(0);
        } catch (Exception x) {
            SQLException sx;
            if (x instanceof SQLException) {
                sx = DriverRegistry.newSqlException("Can't parse " + fragment + "", 270336);
                sx.setNextException((SQLException) x);
            } else {
                sx = DriverRegistry.newSqlException("Can't parse " + fragment + "" + x.getMessage(), 270336);
            }
            throw sx;
        }
    }
}
