package com.valsalia.json.parse;

import com.valsalia.global.ExtendedValue;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectStack;
import com.valsalia.json.JsonArray;
import com.valsalia.json.JsonMap;
import com.valsalia.json.JsonNode;
import com.valsalia.json.JsonObject;
import com.valsalia.json.JsonPair;
import com.valsalia.parser.ActionResult;
import com.valsalia.parser.ShiftReduceParser;

class ValueParseActions  {
    JsonValueParser parser;

    /**
     * Called when a grammar rule is reduced; the returned result is
     * placed on the parse stack.
     *
     * @param rule the rule number matched
     * @param parser the running parser
     * @param symbolStack the parser's symbol stack
     *        (provides access to prior semantic values)
     * @param stackPointer the index of the top of the symbol stack
     * @exception Exception thrown for an unknown rule number
     */
    public final ActionResult applyAction(int rule,
                                ShiftReduceParser parser,
                                ObjectStack symbolStack,
                                int stackPointer) throws Exception {

        Object ruleData = null;
        switch (rule) {
			case 0: {    // corpus  ->  accept

			    Object accept1=((ActionResult)symbolStack.get(stackPointer - 1)).value;

			    /* Stop the parser; accept1 is the result. */
			  	   parser.stop();
					return new ActionResult( 0, accept1 );
			}

			case 1: {    // accept  ->  STR

			    String str2=(String)((ActionResult)symbolStack.get(stackPointer - 0)).value;

			          return new ActionResult( 6 , str2 );
			}

			case 2: {    // accept  ->  TRUE

			          return new ActionResult( 6 , Boolean.TRUE );
			}

			case 3: {    // accept  ->  FALSE

			          return new ActionResult( 6 , Boolean.FALSE );
			}

			case 4: {    // accept  ->  NULL

			          return new ActionResult( 6 , null );
			}

			case 5: {    // accept  ->  IntegerLiteral

			    Number int3=(Number)((ActionResult)symbolStack.get(stackPointer - 0)).value;

			          return new ActionResult( 6 , int3 );
			}

			case 6: {    // accept  ->  DoubleLiteral

			    Number double4=(Number)((ActionResult)symbolStack.get(stackPointer - 0)).value;

			          return new ActionResult( 6 , double4 );
			}

			case 7: {    // accept  ->  OBJ

			    ExtendedValue ext5=(ExtendedValue)((ActionResult)symbolStack.get(stackPointer - 0)).value;

			          return new ActionResult( 6 , ext5 );
			}

			case 8: {    // accept  ->  array

			    JsonArray array6=(JsonArray)((ActionResult)symbolStack.get(stackPointer - 0)).value;

			          return new ActionResult( 6 , array6 );
			}

			case 9: {    // object  ->  SO members EO

			    ObjectList members7=(ObjectList)((ActionResult)symbolStack.get(stackPointer - 1)).value;

			    
					JsonNode members1;
					if( members7==null )
						members7 = new ObjectList(0);
					if( this.parser.useCustomObjects )
						members1 = new JsonMap(members7,this.parser.useOrderedMap);
					else
						members1 = new JsonObject(members7);
					return new ActionResult( 1 , members1 );
			}

			case 10: {    // members  ->  
  	 return new ActionResult( 3 , null ); }

			case 11: {    // members  ->  memberList

			    ObjectList memberList8=(ObjectList)((ActionResult)symbolStack.get(stackPointer - 0)).value;

			    
					return new ActionResult( 3 , memberList8 );
			}

			case 12: {    // memberList  ->  member

			    JsonPair member9=(JsonPair)((ActionResult)symbolStack.get(stackPointer - 0)).value;

			    
					ObjectList list1 = new ObjectList();
					list1.add( member9 );
					return new ActionResult( 4 , list1 );
			}

			case 13: {    // memberList  ->  memberList COMMA member

			    ObjectList memberList10=(ObjectList)((ActionResult)symbolStack.get(stackPointer - 2)).value;

			    JsonPair member11=(JsonPair)((ActionResult)symbolStack.get(stackPointer - 0)).value;

			    
					memberList10.add( member11 );
					return new ActionResult( 4 , memberList10 );
			}

			case 14: {    // member  ->  STR COLON accept

			    String str12=(String)((ActionResult)symbolStack.get(stackPointer - 2)).value;

			    Object accept13=((ActionResult)symbolStack.get(stackPointer - 0)).value;

			    
					JsonPair pair = new JsonPair(str12, accept13);
					return new ActionResult( 5 , pair );
			}

			case 15: {    // array  ->  AO elements EO

			    ObjectList elements14=(ObjectList)((ActionResult)symbolStack.get(stackPointer - 1)).value;

			    
					if( elements14==null )
						elements14 = new ObjectList(0);
					JsonArray array1 = new JsonArray(elements14);
					return new ActionResult( 2 , array1 );
			}

			case 16: {    // elements  ->  
	    return new ActionResult( 7 , null ); }

			case 17: {    // elements  ->  elementList

			    ObjectList elementList15=(ObjectList)((ActionResult)symbolStack.get(stackPointer - 0)).value;

			    
					return new ActionResult( 7 , elementList15 );
			}

			case 18: {    // elementList  ->  accept

			    Object accept16=((ActionResult)symbolStack.get(stackPointer - 0)).value;

			    
					ObjectList list1 = new ObjectList();
					list1.add(accept16);
					return new ActionResult( 8 , list1 );
			}

			case 19: {    // elementList  ->  elementList COMMA accept

			    ObjectList elementList17=(ObjectList)((ActionResult)symbolStack.get(stackPointer - 2)).value;

			    Object accept18=((ActionResult)symbolStack.get(stackPointer - 0)).value;

			    
					elementList17.add(accept18);
					return new ActionResult( 8 , elementList17 );
			}

          default:
            throw new Exception( "Invalid action number found in " +
                                 "internal parse table" );
        }
    }
}
