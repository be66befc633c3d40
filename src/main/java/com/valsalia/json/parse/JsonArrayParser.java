/*
 * Table-driven shift-reduce parser: the ShiftReduceParser base reads its rule, action and goto
 * tables through the build methods, pulls tokens from a JsonArrayLexer and hands each reduction to
 * ParseActions through createNode. setInput must supply the text before parsing, since it resets
 * the lexer onto a fresh StringReader.
 */
package com.valsalia.json.parse;

import com.valsalia.global.ObjectStack;
import com.valsalia.parser.ActionResult;
import com.valsalia.parser.ShiftReduceParser;

import java.io.StringReader;

public class JsonArrayParser extends ShiftReduceParser {

	protected  static final short[][] RULE_TABLE =
	{
		{0, 2},
		{1, 3},
		{2, 1},
		{2, 1},
		{2, 3},
		{2, 3},
    };

	protected static final short[][] ACTION_TABLE =
	{
		{2, 2, -1, 0},
		{5, 6, 6, 5, -1, 0},
		{0, 4, -1, 0},
		{0, -1, -1, 0},
		{3, -4, 4, -4, -1, 0},
		{3, -3, 4, -3, -1, 0},
		{3, 9, 4, 8, -1, 0},
		{5, 11, 6, 10, -1, 0},
		{0, -2, -1, 0},
		{3, -6, 4, -6, -1, 0},
		{3, -5, 4, -5, -1, 0},
	};

	protected static final short[][] GOTO_TABLE =
		{{1, 2, -1, -1},
		 {2, 6, -1, -1},
		 {-1, -1},
		 {-1, -1},
		 {-1, -1},
		 {-1, -1},
		 {-1, -1},
		 {-1, -1},
		 {-1, -1},
		 {-1, -1},
		 {-1, -1}};

	@Override
	public short[][] buildRuleTable() {
		return RULE_TABLE;
	}

	@Override
	public short[][] buildActionTable() {
		return ACTION_TABLE;
	}

	@Override
	public short[][] buildGotoTable() {
		return GOTO_TABLE;
	}

	/**
	 * Null until initialize runs, so createNode and onStart depend on initialize having been
	 * called first.
	 */
	protected ParseActions actions;

	@Override
	protected void initialize() {
		actions = new ParseActions();
	}

	@Override
	public ActionResult createNode(int production_num, ShiftReduceParser parser, ObjectStack _stack, int top) throws Exception {
		return actions.performAction(production_num, parser, _stack, top);
	}

	@Override
	public int getStartState() {
		return 0;
	}

	@Override
	public int getAcceptRule() {
		return 0;
	}

	/**
	 * Matches SymbolID4JSON.EOF.
	 */
	@Override
	public int getEofToken() {
		return 0;
	}
	@Override
	public int getTokenType()  {
		return SymbolID4JSON.error;
	}
	@Override
	public void onStart() throws Exception {
		// Gives the actions object a back-reference to this parser.
		actions.parser = this;
	}

	@Override
	public ActionResult nextToken() throws Exception {
		return scanner.nextToken();
	}

	protected JsonArrayLexer scanner  = new JsonArrayLexer();
	/**
	 * Raw input text, kept alongside the lexer's reader.
	 */
	String text;

	protected JsonArrayParser() {
	}

	public void setInput(String text) {
		this.text = text;
		scanner.reset(new StringReader(text));
	}
}
