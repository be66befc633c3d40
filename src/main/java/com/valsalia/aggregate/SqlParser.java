/*
 * Configures the generic shift-reduce parser with this grammar's rule, action and goto tables and
 * with a lexer. Each reduction is routed to an ExprBuilder, which builds the result. The tables
 * are static arrays shared by every instance. parse only stores the text and feeds it to the
 * lexer; tokens are then pulled through nextToken.
 */
package com.valsalia.aggregate;

import com.valsalia.global.ObjectStack;
import com.valsalia.parser.ActionResult;
import com.valsalia.parser.ShiftReduceParser;

import java.io.StringReader;

public class SqlParser
    extends ShiftReduceParser
{
  protected static final short[][] RULE_SIZES = {
      {0, 2},
      {2, 3},
      {3, 0},
      {3, 1},
      {4, 1},
      {4, 3},
      {1, 1},
      {1, 1},
      {1, 1},
      {1, 1},
      {1, 1},
      {1, 1},
      {1, 1},
  };

  protected static final short[][] ACTION_TABLE = {
      {2, 2, -1, 0},
      {2, 2, 5, 7, 6, 12, 7, 8, 8, 6, 9, 10, 10, 9, -1, -3},
     {0, 4, -1, 0},
     { -1, -1},
     { -1, -5},
     { -1, -11},
     { -1, -8},
     { -1, -10},
     { -1, -7},
     { -1, -12},
     { -1, -13},
     { -1, -9},
     {3, 17, -1, 0},
     {4, 15, -1, -4},
     {2, 2, 5, 7, 6, 12, 7, 8, 8, 6, 9, 10, 10, 9, -1, 0},
     { -1, -6},
     { -1, -2}
  };

  protected static final short[][] GOTO_TABLE = {
      {2, 2, -1, -1},
      {1, 4, 2, 10, 3, 12, 4, 13, -1, -1},
     { -1, -1},
     { -1, -1},
     { -1, -1},
     { -1, -1},
     { -1, -1},
     { -1, -1},
     { -1, -1},
     { -1, -1},
     { -1, -1},
     { -1, -1},
     { -1, -1},
     { -1, -1},
     {1, 15, 2, 10, -1, -1},
     { -1, -1},
     { -1, -1},
  };

  protected ExprBuilder engine;

  public short[][] buildRuleTable()
  {
    return RULE_SIZES;
  }

  public short[][] buildActionTable()
  {
    return ACTION_TABLE;
  }

  public short[][] buildGotoTable()
  {
    return GOTO_TABLE;
  }
  /**
   * engine stays null until this runs, so createNode and onStart rely on initialize having been
   * called first.
   */
  protected void initialize()
  {engine = new ExprBuilder();}

  public ActionResult createNode(int action, ShiftReduceParser parser, ObjectStack values, int framePtr) throws Exception
  {return engine.doAction(action, parser, values, framePtr);}

  public int getStartState()
  {
    return 0;
  }
  /**
   * the acceptance rule value
   *
   * @return the acceptance ordinal value
   */
  public int getAcceptRule()
  {
    return 0;
  }
  /**
   * the ending ordinal value
   *
   * @return the ending ordinal value
   */
  public int getEofToken()
  {
    return 0;
  }
  /**
   * the starting ordinal value for symbol types
   *
   * @return the starting ordinal value for symbol types
   */
  public int getTokenType()
  {
    return 1;
  }
  /**
   * Points the builder back at this parser.
   */
  public void onStart() throws Exception
  {engine.parser = this;}
  String sql;
  /**
   * Each parser owns one lexer, which is reused across parse calls by resetting its input.
   */
  SqlLexer lexer = new SqlLexer();

  public ActionResult nextToken() throws Exception {
    return lexer.nextToken();
  }

  protected SqlParser(){}
  public void parse(String sql)
  {
    // Keeps the text in sql; no parsing happens here.
    this.sql = sql;
    lexer.setInput(new StringReader(sql));
  }
}
