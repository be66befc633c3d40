package com.valsalia.json.parse;

import com.valsalia.global.ObjectStack;
import com.valsalia.parser.ActionResult;
import com.valsalia.parser.ShiftReduceParser;

import java.io.StringReader;

public class JsonParser2 extends ShiftReduceParser {

	protected  static final short[][] RULE_TABLE =
	{
    };

	protected static final short[][] reduceTable =
	{
	};

	protected static final short[][] parseTable =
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
		return reduceTable;
	}

	@Override
	public short[][] buildGotoTable() {
		return parseTable;
	}

	protected ParseActions lexer;

	@Override
	protected void initialize() {
		lexer = new ParseActions();
	}

	@Override
	public ActionResult createNode(int production_num, ShiftReduceParser parser, ObjectStack _stack, int top) throws Exception {
		return lexer.performAction(production_num, parser, _stack, top);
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
	public int getTokenType()  {
		return SymbolID4JSON.error;
	}
	@Override
	public void onStart() throws Exception {
		lexer.parseState = this;
	}

	@Override
	public ActionResult nextToken() throws Exception {
		return scanner.nextToken();
	}

	protected JsonLexer2 scanner  = new JsonLexer2();
	String text;

	protected JsonParser2() {
	}

	public void setInput(String text) {
		this.text = text;
		scanner.reset(new StringReader(text));
	}
}
