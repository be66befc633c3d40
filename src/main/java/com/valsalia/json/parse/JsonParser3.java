package com.valsalia.json.parse;

import com.valsalia.global.ObjectStack;
import com.valsalia.parser.ActionResult;
import com.valsalia.parser.ShiftReduceParser;

public class JsonParser3 extends ShiftReduceParser {

    protected static final short[][] ACTION_TABLE = {
    };

    protected static final short[][] GOTO_TABLE = {
    };

    protected static final short[][] REDUCE_TABLE = {
    };

    protected ParseActions2 actions;
    
    JsonLexer lexer = new JsonLexer();
    boolean useCustomObjects;
    boolean useOrderedMap;

    @Override
    public short[][] buildRuleTable() {
        return ACTION_TABLE;
    }

    @Override
    public short[][] buildActionTable() {
        return GOTO_TABLE;
    }

    @Override
    public short[][] buildGotoTable() {
        return REDUCE_TABLE;
    }

    @Override
    protected void initialize() {
        // Set-up action methods for parser object (ParseActions2)

        actions = new ParseActions2();

    }

    @Override
    public ActionResult createNode(int rule,
                              ShiftReduceParser parser,
                              ObjectStack symbolStack,
                              int stackPointer)
            throws Exception {
        return actions.applyAction( rule, parser, symbolStack, stackPointer );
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

    @Override
    public void onStart() throws Exception {
        actions.parser = this;
    }

    @Override
    public ActionResult nextToken() throws Exception {
        return lexer.nextToken();
    }

    protected JsonParser3(){
    }
    
    public void setInput(java.io.Reader reader,boolean useCustomObjects,boolean useOrderedMap){
    	this.useCustomObjects= useCustomObjects;
    	this.useOrderedMap = useOrderedMap;
    	lexer.setReader(reader);
    }
    public void setInputStream(java.io.InputStream is,boolean useCustomObjects,boolean useOrderedMap){
    	this.useCustomObjects= useCustomObjects;
    	this.useOrderedMap = useOrderedMap;
    	try{
    		lexer.setReader(new java.io.InputStreamReader(is,"UTF-8"));
    		if( is instanceof java.io.FileInputStream ){
        		String encoding = lexer.detectCharset();
                if( encoding!=null && "UTF-8".equalsIgnoreCase(encoding))
                	return ;
            }
    	}catch(java.io.UnsupportedEncodingException e){
    		lexer.setReader(new java.io.InputStreamReader(is));
    	}catch(java.io.IOException e){
    		//ignore
    	}
    }
}
