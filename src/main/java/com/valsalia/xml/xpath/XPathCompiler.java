package com.valsalia.xml.xpath;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.ObjectStack;
import com.valsalia.parser.ActionResult;
import com.valsalia.parser.ShiftReduceParser;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.parse.CharArraySource;
import com.valsalia.xml.parse.ExprNode;

public class XPathCompiler extends ShiftReduceParser
{

    // parser tables, decoded from packed strings
    protected final static short[][] actionTable2 = ByteUtil.readShortArraysFromString(
"" );

    protected final static short[][] gotoTable2 = ByteUtil.readShortArraysFromString(
"" );

    protected final static short[][] reduceTable = ByteUtil.readShortArraysFromString(
"" );

    protected XPathParseActions parser;
    
    XPathScanner scanner=new XPathScanner();
    @Override
    public short[][] buildRuleTable()
    {
        return actionTable2;
    }
    @Override
    public short[][] buildActionTable()
    {
        return gotoTable2;
    }

    @Override
    public short[][] buildGotoTable()
    { 
        return reduceTable;
    }

    @Override
    protected void initialize()
    {
        parser=new XPathParseActions();
    }

    @Override
    public ActionResult createNode(int blockid
        ,ShiftReduceParser parser
        ,ObjectStack values
        ,int stateId)
        throws XmlException
    {
        return this.parser.reduce(blockid,parser,values,stateId);
    }
 
    @Override
    public int getStartState()
    {
        return 0;
    }
    @Override
    public int getAcceptRule()
    {
        return 0;
    }
    @Override
    public int getEofToken()
    {
        return 0;
    }

    @Override
    public int getTokenType()
    {
        return SymbolID4XPath.error;
    }

    public XPathCompiler()
    {
    }
    
    @Override
    public void onStart() throws XmlException
    {
        parser.parser=this;
    }
    
    @Override
    public ActionResult nextToken() throws XmlException
    {
        return scanner.scan();
    }
    
    public void feedInput(String xpath)
    {
        scanner.setSource(new CharArraySource(xpath.toCharArray()));        
    }
    
    public final ExprNode compile(String xpath) throws XmlException
    {
        try
        {
            feedInput(xpath);
            return (ExprNode)parse().value;
        } 
        catch(XmlException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new XmlException(2,"",e.getMessage());
        }
    }
}
