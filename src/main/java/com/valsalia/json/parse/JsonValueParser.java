/*
 * Table-driven shift-reduce parser for a single JSON value. ShiftReduceParser uses the rule,
 * action and goto tables returned here, pulls tokens through nextToken from this parser's own
 * JsonLexer, and hands each reduction to ValueParseActions via createNode. The actions build the
 * result nodes and read useCustomObjects and useOrderedMap back through the parser link set in
 * onStart. Callers supply input with setInput or setInputStream before parsing, and pooled
 * instances are reused by replacing the lexer's reader.
 */
package com.valsalia.json.parse;

import com.valsalia.global.ObjectStack;
import com.valsalia.parser.ActionResult;
import com.valsalia.parser.ShiftReduceParser;

public class JsonValueParser extends ShiftReduceParser {

    /**
     * One row per rule, as {left-hand symbol, right-hand length}. For example, rule 9, object ->
     * SO members EO, is {1, 3}, and ValueParseActions returns type 1 for it, while the empty rule
     * 10 is {3, 0}.
     */
    protected static final short[][] RULE_TABLE = {
        {0, 2},
        {6, 1},
        {6, 1},
        {6, 1},
        {6, 1},
        {6, 1},
        {6, 1},
        {6, 1},
        {6, 1},
        {1, 3},
        {3, 0},
        {3, 1},
        {4, 1},
        {4, 3},
        {5, 3},
        {2, 3},
        {7, 0},
        {7, 1},
        {8, 1},
        {8, 3},
    };

    /**
     * One row per parser state, listing token/action pairs.
     */
    protected static final short[][] ACTION_TABLE = {
        {2, 7, 4, 12, 8, 4, 9, 10, 10, 6, 11, 2, 12, 9, 13, 8, -1, 0},
        {0, -6, 3, -6, 5, -6, 7, -6, -1, 0},
        {0, 28, -1, 0},
        {0, -3, 3, -3, 5, -3, 7, -3, -1, 0},
        {0, -8, 3, -8, 5, -8, 7, -8, -1, 0},
        {0, -5, 3, -5, 5, -5, 7, -5, -1, 0},
        {2, 7, 3, -17, 4, 12, 8, 4, 9, 10, 10, 6, 11, 2, 12, 9, 13, 8, -1, 0},
        {0, -2, 3, -2, 5, -2, 7, -2, -1, 0},
        {0, -7, 3, -7, 5, -7, 7, -7, -1, 0},
        {0, -4, 3, -4, 5, -4, 7, -4, -1, 0},
        {0, -9, 3, -9, 5, -9, 7, -9, -1, 0},
        {5, -11, 13, 13, -1, 0},
        {6, 20, -1, 0},
        {5, 19, -1, 0},
        {5, -12, 7, 17, -1, 0},
        {5, -13, 7, -13, -1, 0},
        {13, 13, -1, 0},
        {5, -14, 7, -14, -1, 0},
        {0, -10, 3, -10, 5, -10, 7, -10, -1, 0},
        {2, 7, 4, 12, 8, 4, 9, 10, 10, 6, 11, 2, 12, 9, 13, 8, -1, 0},
        {5, -15, 7, -15, -1, 0},
        {3, 27, -1, 0},
        {3, -19, 7, -19, -1, 0},
        {3, -18, 7, 25, -1, 0},
        {2, 7, 4, 12, 8, 4, 9, 10, 10, 6, 11, 2, 12, 9, 13, 8, -1, 0},
        {3, -20, 7, -20, -1, 0},
        {0, -16, 3, -16, 5, -16, 7, -16, -1, 0},
        {0, -1, -1, 0},
    };

    /**
     * One row per state, pairing a left-hand symbol with the state reached after reducing to it,
     * ending in -1, -1.
     */
    protected static final short[][] GOTO_TABLE = {
        {1, 4, 2, 10, 6, 2, -1, -1},
        {-1, -1},
        {-1, -1},
        {-1, -1},
        {-1, -1},
        {-1, -1},
        {1, 4, 2, 10, 6, 22, 7, 21, 8, 23, -1, -1},
        {-1, -1},
        {-1, -1},
        {-1, -1},
        {-1, -1},
        {3, 13, 4, 14, 5, 15, -1, -1},
        {-1, -1},
        {-1, -1},
        {-1, -1},
        {-1, -1},
        {5, 17, -1, -1},
        {-1, -1},
        {-1, -1},
        {1, 4, 2, 10, 6, 20, -1, -1},
        {-1, -1},
        {-1, -1},
        {-1, -1},
        {-1, -1},
        {1, 4, 2, 10, 6, 25, -1, -1},
        {-1, -1},
        {-1, -1},
        {-1, -1},
    };

    protected ValueParseActions actions;
    
    JsonLexer lexer = new JsonLexer();
    boolean useCustomObjects;
    boolean useOrderedMap;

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
     * Creates the action object; onStart must run afterwards so that actions is non-null when it
     * is linked.
     */
    @Override
    protected void initialize() {
        // Set-up action methods for parser object (ValueParseActions)

        actions = new ValueParseActions();

    }

    @Override
    public ActionResult createNode(int rule,
                              ShiftReduceParser parser,
                              ObjectStack symbolStack,
                              int stackPointer)
            throws Exception {
        // Rule numbers select the case in ValueParseActions, which follows RULE_TABLE row order.
        return actions.applyAction( rule, parser, symbolStack, stackPointer );
    }

    @Override
    public int getStartState() {
        return 0;
    }

    @Override
    public int getAcceptRule() {
        // Rule 0 (corpus -> accept) stops the parser and yields the final value.
        return 0;
    }

    @Override
    public int getEofToken() {
        // Token type 0 marks end of input.
        return 0;
    }

    @Override
    public int getTokenType() {
        return 1;
    }

    @Override
    public void onStart() throws Exception {
        actions.parser = this;
    }

    @Override
    public ActionResult nextToken() throws Exception {
        return lexer.nextToken();
    }

    protected JsonValueParser(){
    }
    
    /**
     * Only swaps the lexer's reader, so a pooled parser keeps its lexer and actions.
     */
    public void setInput(java.io.Reader reader,boolean useCustomObjects,boolean useOrderedMap){
    	this.useCustomObjects= useCustomObjects;
    	this.useOrderedMap = useOrderedMap;
    	lexer.setReader(reader);
    }
    public void setInputStream(java.io.InputStream is,boolean useCustomObjects,boolean useOrderedMap){
    	this.useCustomObjects= useCustomObjects;
    	this.useOrderedMap = useOrderedMap;
    	try{
    		// Decoding defaults to UTF-8; for a file stream the lexer is asked to detect the
    		// charset, and a UTF-8 result returns at once.
    		lexer.setReader(new java.io.InputStreamReader(is,"UTF-8"));
    		if( is instanceof java.io.FileInputStream ){
        		String encoding = lexer.detectCharset();
                if( encoding!=null && "UTF-8".equalsIgnoreCase(encoding))
                	return ;
            }
    	}catch(java.io.UnsupportedEncodingException e){
    		// Without UTF-8 support, the platform default charset is used.
    		lexer.setReader(new java.io.InputStreamReader(is));
    	}catch(java.io.IOException e){
    		//ignore
    	}
    }
}
