/*
 * Turns XML text into an XmlContainer tree with a table-driven shift-reduce parser: tokens come
 * from a ParseDriver and each reduction is handed to ParserActions. The entry points parseSource,
 * parseUri and parseInputStream each follow the same order: reset the per-parse caches, check the
 * namespace flags, create a fresh container, let the driver prepare the source, then run the parse
 * loop. parseSource can instead run the loop on a background thread and return as soon as the root
 * element exists. createContext builds each element as a plain, deferred or lazily parsed node,
 * and parseWithFrame later expands a lazy node through a child parser that shares the element
 * definitions. The notify methods have empty bodies, so their events do nothing unless a subclass
 * overrides them.
 */
package com.valsalia.xml.parse;

import com.valsalia.concurrent.DbFileOps;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.RandomAccessStorage;
import com.valsalia.concurrent.ReferenceList;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.CacheMap;
import com.valsalia.global.ColumnNameList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectStack;
import com.valsalia.global.ThreadPool;
import com.valsalia.parser.ActionResult;
import com.valsalia.parser.ShiftReduceParser;
import com.valsalia.xml.AttributeDecl;
import com.valsalia.xml.Element2;
import com.valsalia.xml.NamespaceContext;
import com.valsalia.xml.QName;
import com.valsalia.xml.QualifiedName;
import com.valsalia.xml.XmlContainer;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.XmlTypeCodec;
import com.valsalia.xml.XmlUtils;
import com.valsalia.xml.XmlValueHolder;

import java.io.InputStream;

/**
 * Runs as a Runnable so parseSource can drive the same instance from another thread. The fields
 * below then form state shared between the waiting caller and the worker.
 */
public class DocumentParser extends ShiftReduceParser implements Runnable {
   /**
    * Decoded once, when the class loads, into rows of shorts that every instance shares;
    * buildRuleTable hands back this same array.
    */
   protected static final short[][] ruleTable = ByteUtil.readShortArraysFromString("x\332\235\320\327\022\2020\020@\321E\212\275\367.\243\330\373'\372\345\212\271\201agx\320\007" +
		"\347\2705!\"\362\022\221\2028\237_l\374/\326%\266z\344=b_Y\242^\022\311\304\345D\311\304E\346" +
		"R=t\225\205\237\254'\232\371\025\347Ur\234\323\267$^p\317\005{\254\016u\207z\300\\\360y\001" +
		"c\360\265F\276F\334\240\277\301\036\355\235\372=\211\215M\316K\315\313\033[\312\261\262\315" +
		"\373n\210\363\214\270\177D\177\304w\354\251\357\271\307\226X\273S\236\022\315\336\263\362H" +
		"\375\310\336\003\261\366J\377\005;\270fn\315}S\375L\334\345\235\373\314\245\372\350e\234p\256" +
		"u\252\254rn\225==\346z\354\033\320g\035\3227\302\220\373\204\354\231\321g\275\321wc\357\203" +
		"\374\377\272h\366=\311?\311\013\261\210\373\006y\340\017\020");
   /**
    * Action table in the same packed form as ruleTable, decoded once and returned by
    * buildActionTable.
    */
   protected static final short[][] actionTable = ByteUtil.readShortArraysFromString("x\332\265\230i\254Tg\031\307\237t\271\275\264\024(\026\012\265\245X\265\264\245\005\265n-\255" +
		"\037\254&&5\321\250q\211\032\277\030\277h\242Qc4\032J\331\341*\313\2540KW(\235\273\261\224" +
		"\355\272\353\354\333\207Y\024HX\0160t\366}n\201\213z\374\335:\316<\222B\365\203$or\316\363" +
		"\274\277\377\363\177\017\317\373\3169WD&Dd\216\334 \203r\243\014\310M\346\2332\300\230\313" +
		"\230\307\230o\276i\2322\375\357&\306D\367\372V\356f2\373N\231\013;O\336\325\237c\376\243{=" +
		"\023\255+h]A\353\012ZW\320\272\242r\223\344&\311M\222\233$7\331\317\375\247\266\314\227\331" +
		"\212\273\010w\021\356\"\334E\270\213*7En\212\334\024\271)rS=_3d\177\337\273y\231y\227\231w" +
		"\231y\227\025\177\236\370y\342\347\211\237\207?\257r\347\310\235#w\216\3349r\347T\356,\271" +
		"\263\344\316\222;K\356l\257\356-\262\274{=\310\274\323<\251\323r\247y\272\033[\300\363\372" +
		"\033\263\356\223\233\345\336\267\326|\233\334\215\342\273\345vy\277\314\222\007\344\016y\317" +
		"U\317x\020\315\005\254g>+\271\253\033\373\000:g\320?#73\006\030\2671f2ng\314b\314f\314a\334" +
		"\301\230\313\230\307\230\317X\300X\310\270\207q/c\021\343>\306\023\214\025\214'\3153j-\363" +
		"\372\036\3147d\006\343V\363\015\265\226\006\036\032xh\340\241\201\207\006\036\032xh\340\241" +
		"A\355\006\265\033\2504\024\323\204i\3024a\2320M\230&L\023\246\011\323\204i\3024{>\006q\334" +
		"\367q\001\037\027\360qA\371|H\351{\320\367\240\357A\337\203\276\007}\017\372\036\364=\350{" +
		"\320\367\240\357QL\011\246\004S\202)\301\224`J0%\230\022L\011\246\004SRL\005\246\002S\201\251" +
		"\300T`*0\025\230\012L\005\246\002SQL\031\246\014S\206)\303\224a\3120e\2302L\031\246\014SVL" +
		"\036&\017\223\207\311\303\344a\3620y\230<L\036&\017\223WL\021\246\010S\204)\302\024a\2120E" +
		"\230\"L\021\246\010STL\016&\007\223\203\311\301\344`r09\230\034L\016&\007\223SL\001\246\000" +
		"S\200)\300\024`\0120\005\230\002L\001\246\000SP\214\027\306\013\343\205\361\302xa\2740^\030" +
		"/\214\027\306\013\343\275\252\377\227\320\377\017*\0357:nt\334\350\270\321q\243\343F\307\215" +
		"\216\033\0357:nt\334\212q\301\270`\\0.\030\027\214\013\306\005\343\202q\301\270`\\\212\251" +
		"\302Ta\2520U\230*L\025\246\012S\205\251\302Ta\252\212\251\301\324`j05\230\032L\015\246\006" +
		"S\203\251\301\324`j\352\274zX\361u\370:|\035\276\016_\207\257\303\327\341\353\360u\370:|\275" +
		"\177\326\310\243\234\234\217p\242,S\347\317)N\221S\234?\247T\354$\261\223\304N\252\263\304" +
		" nP\317\240\236A=\203z\006\365\014\352\031\234%\006g\211A]\203\272\006u\015\316\022\203\263" +
		"\304`g\032\234%\006g\211\301Ybp\226\030\234%\006g\211\301Yb\364\316\340\031\362A\271K>\314" +
		"i\367!N\273\307\272\361\001\366\362_\211\217\253\263\372\004\036NP\347\004uN\2503`L]\217v\257" +
		"\357f~\026\177Y\374ea\2620Y|e\361\224\305S\026OY<e\361\224\305S\266\317\311\2232[>\313I\373" +
		"t\357wg\201|B\356\221Oq2\177F\026\311\2479\245?)O\310\343\262B\236\351r\213\250g\243\236\215" +
		"z6\352\331\250g\243\236\215\347`\243\246\215\2326j\332\250i\243\246\215\2326\236\203M\361)" +
		"\370\024|\012>\005\237\202O\301\247\340S\360)\370\024|\012>\005\237\202O)>\002\037\201\217" +
		"\300G\340#\360\021\370\010|\004>\002\037\201\217\300G\340#\360\221\353>\257k<+\270\254\252" +
		"\033\203\213\301\305\340bp1\352\306\250\033\203\217\301\307\340c\3601\370\030|\014>\246\370" +
		"4|\032>\015\237\206O\303\247\341\323\360i\3704|\032>\015\237\206O\303\247\025\037\202\017\301" +
		"\207\340C\360!\370\020|\010>\004\037\202\017\301\207\340C\360!\370\220\342\223\360I\370$|\022" +
		">\011\237\204O\302'\341\223\360I\370$|\022>\011\237T\373\323\327\353\331[d+}\373\212\312\375" +
		"J\325IP'A\235\004u\022\324IP'A\235\004u\022\324IP'A\235\004u\022\324IP'\321\323Z,\353\225V" +
		"\000\255\000Z\001\264\002h\005\320\012\240\025@+\200V\000\255\000Z\001\264\002h\005\320\012" +
		"\250\337\305o\364</\226/\361f\361E\245mG\333\216\266\035m;\332v\264\355h\333\321\266\243mG" +
		"\333\216\266\035m;\332v\264\355\212\017\303\207\341\303\360a\3700|\030>\014\037\206\017\303" +
		"\207\341\303\360a\3700|Xy\373\202\322\212\242\025E+\212V\024\255(ZQ\264\242hE\321\212\242\025" +
		"E+\212V\024\255(ZQ\305g\3403\360\031\370\014|\006>\003\237\201\317\300g\3403\360\031\370\014" +
		"|\006>\323;\023W\230\333\271\337.O\231\333\225f\020\315 \232A4\203h\006\321\014\242\031D3\210" +
		"f\020\315 \232A4\203h\004\321\010\3665\345\031N\230\317\311S\362yUg\013s\266PgK7\266\230:\026" +
		"\352X\250c\241\216\205:\026\352X\250c\241\216\205:\026\352X\250c\241\216\005\015\013\032\026" +
		"4,Jw+\261\255\304\266\252\3306b\333\210m\353\367\255\371\032}\373\232\352\265\257\365\346\017" +
		"\312\227\337\346l~I\356\227\257\364\373\334|Y\261_U\361\027\225\316\327\257\322\231\316?\257" +
		"\256_\350\315}\257|K\336'\337\344\255\367\333*\377'u\375\007u\375\347\376o\211y\230_\313\303" +
		"\262\224\361\210yX\305\177#\017\313\217e\251\374\220_\302\037\251\375\271V\351\374Q\275W|\217" +
		"\267\356\357P\377\273J\343\020\332\207\320>\204\366\241\336\263X\"?\227\007\345\027\352\376" +
		"g\362\220\374\264{?K\226\230c\274\235\214\361&:\006?\006?\006?\326\253\265\304<H\376 \314O" +
		"\024\263\217\330>\230}o\343{\340-\177}o\323\363\307\231?\316\374qj\214Sc\234\032\343*?J~\224" +
		"\374(\371Q\362\243\344G\225\347\357\263\206\037t\357\347\260\326a\230a\230a\230a\230a\230a" +
		"\230\341kx@\303|\235\371\257\253\347u\224\330QbG\3218\252\342G\210\037!~\204\370\021\025\237" +
		" >A|\202\370\204z>{\211\355%\266\367:\265\017\220?p\215\374\364zF\2303\202\316\010\363FX\317" +
		"\010\353\031a=#Jc?\271\375\252\307\177\317s_\243\316\245\225\352y=\313\363Z\245X\356\315g{" +
		"s\227\312j\305=\247\346\255d\336J\325s\277U\327\277Sg\214\237\275\357g\357\373\331\373~\366" +
		"\276\237\275\357g\357\373\331\373~\366\276\237\275\357g\357\373\331\373~\366\264\237=\355W" +
		"Z\277\356\325\374\327\236\333\250z\376\227\352}iSo\336\240\014\221\333\254<8\360\340\300\203" +
		"\003\017\016<8\360\340\300\203\003\017\016<8\360\340\300\203\003\017\016<8\360\340\350\375" +
		"\277\3150w\360U\272C\3567w(M'\232N4\235h:\321t\242\351D\323\211\246\023M'\232N4\235h:\321t" +
		"\242\351T|\034>\016\037\207\217\303\307\341\343\360q\3708|\034>\016\037\207\217\303\307\341" +
		"\343j\355\377>\343\346\323\037.\336pm\274}n\343\011\355\220\307\304\312[\250C>\";\345\243b" +
		"\221\217\211]>.\333{\3759hn\226G\031\313\030\313\315\315=\315\007d\267\232\263\2169\353\230" +
		"\263\2169\353T|#\361\215\3047\022\337\250\342C\304\207\210\017\021\037R\361\265\304\327\022" +
		"_K|\255\212o \276\201\370\006\342\033\372qy\221\267\374Wd\231\274,\313\345%5\177\023\36371" +
		"\177\023\3637\251\370z\342\353\211\257'\276\276\267\226\307\305\255z\3659zU\365\256x\351\371" +
		"\347\225\306\0324\326\240\261\006\2155J\343\005\245\261\012\215U\352wf\027}\261K\365\337.\225" +
		"{\225\334\253\352~\017\367{\324\375n\356w_c?\356Q\373q\332\333j\274\255\306\333j\274\255V\375" +
		"\343\243\177|\364\217\217\376\361\321?>\372\307G\377\370\350\037\037\375\343\243\177|\364\217" +
		"\217\376\361\321?>\372\307\247\276A\216\361\015r\014\366\030\354\261\353~3\\\343{\201\231#" +
		"\312\217\025?V\374X\321\264\242i\305\217\025?V\374X\361c\305\217\025?V\374X\361c\305\217U=" +
		"\277!\265\337v\262\337v\262\337v\376\237\276\201\366\275\3037\320\364\271\363\227\336\332n" +
		"\220\203r\243\034\300C\033\017m<\264\361\320\306C\233\365\265\361\320\306C\033\017m<\264\361" +
		"\320\306C[y\357\300u\340:p\035\270\016\\\007\256\003\327\201\353\300u\340:p\235\353\256y\341" +
		"\177\263f\263\005\327\202k\301\265\340Zp-\270\026\\\013\256\005\327\202k\301\265\256\373\254" +
		"\026\312\341wxV\323\275t\234^:N\255\343\324:\256\342\227\210_\"~\211\370%\365\355\377\367\377" +
		"\361\357\203\323\177\2035\247\257\377\0115\212\347\200");
   /**
    * Goto table in the same packed form, decoded once and returned by buildGotoTable.
    */
   protected static final short[][] gotoTable = ByteUtil.readShortArraysFromString("x\332\325\225\311/\004A\024\306\177F\033\243\315\214\261/\2031\226\301\330B,!\202\013!!qpq" +
		"\020K\304\222\2208\210D\342(n\256.\316\016.\016\"\304_\307w\350\271ttRM\327AW\272^U\277\367" +
		"}\257\336W\251.\340\023H\022\243\214r5\2078\025\232%p\276\364\310\027\363l\222J>py'E-\035\232" +
		"\347H\371b\3746#6W\270\214\372\204\020U!\260\246\326\241\223\2427N\213\277\2076e\310\322\255" +
		">\247\226\247\213lD\271\376\213u\250f\31486\315\2447n\247\2065\355\326\234vi\236:\226h`\226" +
		"F\026ib\232f\226ia\212VV\244\355\252\264\235\221\332\013\006\374\317\241\327_\317\275u\215" +
		"\362\254\373\276\305U\337\206T\330\374\203\356[!b\267\003|iz\331\247\217\003\372\331c\200\035" +
		"F\330e\224Cc\356\002\267\201\334\203\234R\344\204!\316\031\346H\334\307\342>\013]k\201\313" +
		"\2108]\017\177\361\313\265\224\360W\001\370\222\377\332\220\337\321{c\341L\336E\3065\316\203" +
		"\265s1\301\2435nx2\214\265\365/z\211\220\337\321\215\366\372C\2167\213\265\030\335q\337\212" +
		"\032\027{");
   /**
    * Null until initialize runs; createNode and onStart both dereference it.
    */
   protected ParserActions actions;
   /**
    * When non-null, supplies the executor for async parses. Its isClosed state cuts the root wait
    * short and makes parse errors quiet, and it gets releaseParser after every parse loop.
    */
   XmlDocumentParser parentReader;
   /**
    * Storage settings: isMemory decides lazyMode and maxCachePages sizes the disk-backed value
    * list.
    */
   StorageConfig context;
   /**
    * Built in the constructor around this parser; drive or resume prepares it on a source and next
    * supplies each token.
    */
   ParseDriver eventSink;
   /**
    * Replaced on every top-level parse; createContext stores the root element in its body, which
    * is what the async wait in parseSource polls.
    */
   XmlContainer document;
   /**
    * Last file-backed source; stays null for string, stream and lazy-frame parses, which
    * isSessionActive treats as active.
    */
   FileBackedSource session;
   /**
    * Resolved entities keyed both by their file path and by the id the caller passed. All three
    * caches are cleared by resetState.
    */
   CacheMap namespaceCache = new CacheMap(31);
   /**
    * Chosen whenever a lookup passes type 1; any other type uses elementCache.
    */
   CacheMap prefixCache = new CacheMap(31);
   CacheMap elementCache = new CacheMap(31);
   /**
    * Passed to FileBackedSource; null unless something sets it.
    */
   String encoding = null;
   /**
    * This flag and prefixesEnabled may not both be false: checkNamespaceConfig rejects that pair
    * before any parse starts.
    */
   boolean namespacesEnabled = true;
   boolean prefixesEnabled = false;
   /**
    * Open elements, outermost at index 0; its size is the relative depth used by createContext and
    * newValueBuffer.
    */
   protected ObjectStack contextStack = new ObjectStack(20);
   /**
    * Prefix-to-URI scopes; reset at each parse start only when namespaces are enabled, and popped
    * one scope at a time by flushNames.
    */
   protected NamespaceContext namePool = new NamespaceContext();
   /**
    * Element definitions keyed by prefix. A new map is made only on a top-level parse, and a child
    * parser is handed this same map.
    */
   private CacheMap nodeMap;
   /**
    * True only while run() is executing on a worker, which makes createContext build DeferredNode
    * and LazyRecord nodes instead of plain elements.
    */
   private boolean running;
   /**
    * The LazyRecord being expanded by parseWithFrame; createContext reuses it as the depth-0 node
    * instead of creating one.
    */
   protected XmlElement rootContext;
   /**
    * First disk-backed value list of a lazy parse; later lists are built from it.
    */
   private ReferenceList workerPool;
   /**
    * Depth of the lazy record being expanded, added to the stack size so depth thresholds count
    * from the real document root.
    */
   private int baseDepth;
   /**
    * Created on first need for LazyRecord nodes and reused for all of them within one top-level
    * parse.
    */
   private DocumentParser childParser;
   /**
    * True only for parseSource on non-memory storage; string and stream parses set it false.
    */
   private boolean lazyMode;
   // what ended a background parse, for parseSource to throw while it still waits for the root
   private volatile Throwable asyncFailure;

   /**
    * Returns the shared static array itself, so any change a caller makes to it is seen by every
    * parser.
    */
   @Override
   public short[][] buildRuleTable() {
      return ruleTable;
   }

   @Override
   public short[][] buildActionTable() {
      return actionTable;
   }

   @Override
   public short[][] buildGotoTable() {
      return gotoTable;
   }

   /**
    * Each instance gets its own ParserActions, so reduction state is never shared between parsers.
    */
   @Override
   protected void initialize() {
      this.actions = new ParserActions();
   }

   /**
    * Hands every reduction, identified by its rule number, to ParserActions together with the
    * value stack and target state.
    */
   @Override
   public ActionResult createNode(int rule, ShiftReduceParser parser, ObjectStack stack, int destination) throws XmlException {
      return this.actions.reduce(rule, parser, stack, destination);
   }

   /**
    * The parser starts in state 0; the accept rule and end-of-input token are likewise 0, and
    * getTokenType reports 1.
    */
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

   /**
    * Binds the actions to this parser and to the container set by the entry point, so that
    * container must exist before parsing begins.
    */
   @Override
   public void onStart() throws XmlException {
      this.actions.parser = this;
      this.actions.current = this.document;
   }

   /**
    * Pulls the next token from the driver, so drive or resume must have been called on a source
    * first.
    */
   @Override
   public ActionResult nextToken() throws XmlException {
      return this.eventSink.next();
   }

   /**
    * Manual test harness: each listed name is joined to a fixed directory and parsed synchronously
    * (asyncMode false) through an XmlDocumentParser. The first exception ends the loop for all
    * remaining names.
    */
   public static void main(String[] args) {
      try {
         ThreadPool pool = new ThreadPool(1, 6);
         StorageConfig config = new StorageConfig(0, null, null, null);
         XmlDocumentParser registry = new XmlDocumentParser(pool, config);
         String[] names = new String[]{"hello.xml", "expansion.xml", "test.xml", "userinfo0.xml", "status.xml", "factbook.xml", "Categories.xml", "Employees.xml", "Order_Details.xml", "Orders.xml", "Products.xml", "Shippers.xml", "Suppliers.xml", "Customers.xml", "classpath-tmpl.xml", "site.xml", "namespace-changingprefixes.xml", "namespace-simpleprefixes.xml", "namespaces.xml", "address1.xml", "address2.xml", "build.xml", "MimeTypes.xml", "commands.xml", "symbols.xml", "system.xml", "webadmin.xml", "xindice.xml", "forrest.properties.xml", "maven.xml", "project.xml", "CreateIndex.xml", "CreateTables.xml", "CreateTables3.xml", "InsertData.xml", "LoadTestExample.xml", "LoaderExample1.xml", "configure.xml", "manuals.xml", "extras.xml", "directlinks.xml", "navigation.xml", "OctopusManual.xml", "AccessConf.xml", "", "CsvConf.xml", "DB2Conf.xml", "ExcelConf.xml", "HypersonicSQLConf.xml", "I18nConf.xml", "InformixConf.xml", "InstantDBConf.xml", "MSQLConf.xml", "", "", "OctetstringConf.xml", "OracleConf.xml", "ParadoxConf.xml", "PostgreSQLConf.xml", "QEDConf.xml", "StandardConf.xml", "SybaseConf.xml", "XMLConf.xml", "schema.xml", "ns.xml", "foc-header.xml", "foc-sidebar.xml", "biblio.xml", "header.xml", "mods.xml", "sidebar.xml", "bibquery.xml", "process.xml", "shakespeare.xml", "simple2.xml", "simplequery.xml", "conf.xml", "ant-tasks.xml", "webdefault.xml", "detail_xml.xml", "append.xml", "append_attribute.xml", "append_child.xml", "conditional.xml", "insertafter.xml", "insertafter_big.xml", "insertbefore.xml", "remove.xml", "replace.xml", "update.xml", "variables.xml", "whitespace.xml", "address.xml", "address_big.xml", "items.xml", "PerformanceTest.xml", "mime-types.xml", "antlib.xml", "supdate.xml", "configuration.xml", "credits.xml", "devguide.xml", "documentation.xml", "donations.xml", "examples.xml", "facts.xml", "howtos.xml", "indexing.xml", "login.xml", "performance.xml", "quickstart.xml", "security.xml", "update_ext.xml", "updating.xml", "xquery.xml", "xupdate.xml", "disclaimer.xml", "data.xml", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "UnixShortcutSpec.xml", "shortcutSpec.xml", "ant-test.xml", "build-sign.xml", "examples-setup.xml", "SymbolTableSymbols.xml", "SystemCollection.xml", "", "sitemap.xmap", "collection.xconf", "mondial.xconf", "biblio.rdf", "admin.xml", "webdefaults.xml", "skinconf.xml", "web.xml", "jetty.xml", "REC-xml-20001006.xml", "main.xml", "LoadSQLStatement.xml", "applications.xml", "template.xml", "acknowledge.xml", "install.xml", "dodistinct.xsl", "dojoin.xsl", "getColumnNames.xsl", "getTableRowNode.xsl", "getTableRootNode.xsl", "OctopusDBVendors_2_PDF.xsl", "", "", "jobToDocBookXML.xsl", "OctopusDBVendors_2_HTML.xsl", "collection.xsl", "make-classpath.xsl", "BooksAutoMapTree.oli", "BooksDefinition.oli", "BooksSQLStatement.oli", "CounterColumns.oli", "DataCleaningExample.olj", "DataCleaningTreeLoader.oli", "ExampleCounterColumns.olj", "I18nLoadDefinition.oli", "I18nLoadExample.olj", "I18nWriteDefinition.oli", "I18nWriteExample.olj", "ImportDefinitionCsv.oli", "LoaderAutoMap.olj", "LoaderBinaryExample.olj", "LoaderBinaryTree.oli", "LoaderCsvExample.olj", "LoaderExample1.olj", "LoaderExample2.olj", "LoaderExample3.olj", "LoaderExample4.olj", "LoaderExampleP6spy.olj", "LoaderXMLExample.olj", "TOSBooksDefinition.oli", "", "", "OctopusDbVendors.xsx", "OctopusDbVendors.xsd", "loaderJob.xsd", "databaseConf.xsd", "access.xsd", "content.xsd", "dbfiler.xsd", "group.xsd", "manifest.xsd", "", "session.xsd", "symbols.xsd", "", "user_properties.xsd", "employees1.xml", "schema1.xml", "news.xml", "", "index.xml", "site-updating.xml", "doc-contributing.xml", "guide-internals.xml", "todo.xml", "compilation-unix.xml", "compilation-windows.xml", "installation-tomcat.xml", "upgrading-one-oh.xml", "upgrading-one-one.xml", "", "guide-administrator.xml", "guide-developer.xml", "guide-tools.xml", "guide-user.xml", "guide-xpath.xml", "contributing.xml", "license.xml", "mail.xml", "related.xml", "tabs.xml", "who.xml", "changes.xml", "client.xml", "deployment.xml", "design.xml", "xinclude.xml", "macbeth.xml", "hamlet.xml", "r_and_j.xml", "shakes.xsl", "", "xmlsource.xsl"};

         for (int i = 0; i < names.length; i++) {
            String name = "d:/test/xml/" + names[i];

            System.out.println(name);
            registry.parse(DbFileOps.fromPath(name, config), null, false);
         }
      }
      catch (Exception e) {
         System.out.println(e.getMessage());
         e.printStackTrace();
      }
   }

   /**
    * A null session counts as active, so errors from string, stream and lazy-frame parses are
    * always rethrown. For file parses, runParseLoop swallows an XmlException once the session is
    * no longer opened.
    */
   protected boolean isSessionActive() {
      return (this.session == null) || this.session.opened;
   }

   /**
    * The driver captures this parser at construction, so eventSink is never null afterwards.
    */
   public DocumentParser(XmlDocumentParser parentReader, StorageConfig context) {
      this.parentReader = parentReader;
      this.context = context;
      this.eventSink = new ParseDriver(this);
   }

   /**
    * The entity is always resolved first. A cache hit on its file path, then on systemId, returns
    * the earlier node instead of the new one. On a miss the new node is stored under both keys, so
    * for example resolving systemId "a.dtd" to path P caches it under "a.dtd" and P, and a second
    * call with either key returns that node. An empty or null systemId is neither looked up nor
    * stored.
    */
   public ParsedNode lookupDocument(EntityBase baseNode, String systemId, String publicId) throws XmlException {
      UnparsedEntity newNode = XmlDocumentParser.resolveEntity(baseNode, publicId, systemId, null, this.context);
      String uri = newNode.file.getPath();
      ParsedNode cachedNode = (ParsedNode) this.namespaceCache.get(uri);
      if (cachedNode != null) {
         return cachedNode;
      } else {
         if ((systemId != null) && systemId.length() > 0) {
            cachedNode = (ParsedNode) this.namespaceCache.get(systemId);
            if (cachedNode != null) {
               return cachedNode;
            }
         }

         if ((systemId != null) && systemId.length() > 0) {
            this.namespaceCache.put(systemId, newNode);
         }

         this.namespaceCache.put(uri, newNode);
         return newNode;
      }
   }

   /**
    * Read-only lookup: type 1 reads prefixCache and any other type reads elementCache; it never
    * creates an entry.
    */
   public ParsedNode getCachedDocument(String uri, int type) {
      return (ParsedNode) (type == 1 ? this.prefixCache : this.elementCache).get(uri);
   }

   /**
    * On a miss, wraps text in a StringBackedSource and caches it under uri. On a hit, text is
    * ignored and the earlier node is returned.
    */
   public ParsedNode getOrCreateCached(String uri, String text, int type) throws XmlException {
      CacheMap cache = type == 1 ? this.prefixCache : this.elementCache;
      ParsedNode node = (ParsedNode) cache.get(uri);
      if (node == null) {
         node = new StringBackedSource(text, true);
         cache.put(uri, node);
      }

      return node;
   }

   /**
    * On a miss, resolves the entity with param in the position that lookupDocument uses for
    * publicId. It stores the result under uri in the type's cache and also in namespaceCache under
    * param (when non-empty) and under its file path, so lookupDocument finds it later.
    */
   public UnparsedEntity getOrCreateNode(EntityBase baseNode, String uri, String param, String systemId, int type) throws XmlException {
      CacheMap cache = type == 1 ? this.prefixCache : this.elementCache;
      UnparsedEntity node = (UnparsedEntity) cache.get(uri);
      if (node == null) {
         node = XmlDocumentParser.resolveEntity(baseNode, param, systemId, null, this.context);
         cache.put(uri, node);
         if ((param != null) && param.length() > 0) {
            this.namespaceCache.put(param, node);
         }

         String key = node.file.getPath();
         this.namespaceCache.put(key, node);
      }

      return node;
   }

   /**
    * Like getOrCreateNode but passes the encoding to resolution and registers the result only in
    * the type's cache, not in namespaceCache.
    */
   public UnparsedEntity resolveNode(EntityBase baseNode, String uri, String param, String systemId, String encoding, int type) throws XmlException {
      CacheMap cache = type == 1 ? this.prefixCache : this.elementCache;
      UnparsedEntity node = (UnparsedEntity) cache.get(uri);
      if (node == null) {
         node = XmlDocumentParser.resolveEntity(baseNode, param, systemId, encoding, this.context);
         cache.put(uri, node);
      }

      return node;
   }

   /**
    * Runs at the start of every parse. nodeMap and childParser are replaced only when no lazy
    * record is being expanded, so a frame parse keeps the definitions it shares with its parent.
    */
   private void resetState() {
      this.namespaceCache.clear();
      this.prefixCache.clear();
      this.elementCache.clear();
      if (this.rootContext == null) {
         this.nodeMap = new CacheMap();
         this.childParser = null;
      }

      this.contextStack.clear();
      if (this.namespacesEnabled) {
         this.namePool.reset();
      }
   }

   /**
    * Returns the file-backed session; in the background branches the parse may still be running
    * when it returns. Phase 518 is reported whether or not the driver set-up succeeds, and phase
    * 519 is reported on every exit. A worker failure recorded in asyncFailure is rethrown here,
    * wrapped as code "3" unless it is already an XmlException.
    */
   protected FileBackedSource parseSource(AbstractFile base, RandomAccessStorage source, boolean asyncMode) throws XmlException {
      try {
         this.resetState();
         this.checkNamespaceConfig();
         this.document = new XmlContainer();
         this.session = null;
         // Cleared before any worker starts so an earlier parse's failure cannot end this wait.
         this.asyncFailure = null;

         try {
            this.session = new FileBackedSource(this.document, base, source, this.context, this.encoding);
            this.eventSink.drive(this.session);
         }
         finally {
            this.notifyPhase(512, 518);
         }

         // Decided only after the driver is prepared; it then controls the value buffers and
         // LazyRecord creation for the rest of this parse.
         this.lazyMode = !this.context.isMemory();
         if (this.parentReader != null) {
            int total = 0;
            if (asyncMode) {
               // The executor calls run, which sets running, so createContext builds deferred
               // nodes and stores the root in document.body, ending the wait below.
               this.parentReader.parserFactory.execute(this);

               // The wait also ends if the parent reader closes, and then returns with no root
               // rather than throwing.
               while (this.document.body == null && this.asyncFailure == null && !this.parentReader.isClosed()) {
                  try {
                     Thread.sleep(1L);
                     total++;
                  }
                  catch (InterruptedException ignored) {
                  }

                  // Each pass sleeps about 1 ms, so 5000 passes means at least about five seconds;
                  // interrupts are ignored and do not end the wait.
                  if (total > 5000) {
                     throw new XmlException(2, "3", "Failed to get a root element in 5 seconds");
                  }
               }

               if (this.asyncFailure != null) {
                  // Sends the worker's error through the catch blocks below, so it is reported
                  // like a synchronous failure.
                  throw this.asyncFailure;
               }
            }
            else {
               // Parses fully on the caller's thread; running stays false, so plain XmlElement
               // nodes are built.
               this.runParseLoop();
            }
         }
         // large files are parsed on a background thread; wait only until the root element exists
         else if (asyncMode && base.getLength() > 8388608L) {
            // Daemon, so an unfinished background parse does not keep the JVM alive.
            Thread thread = new Thread(this);
            thread.setDaemon(true);
            thread.start();

            int total = 0;

            // Without a parent reader there is no closed check; only a root, a failure or the
            // timeout ends the wait.
            while (this.document.body == null && this.asyncFailure == null) {
               try {
                  Thread.sleep(1L);
                  total++;
               }
               catch (InterruptedException ignored) {
               }

               if (total > 5000) {
                  throw new XmlException(2, "3", "Failed to get a root element in 5 seconds");
               }
            }

            if (this.asyncFailure != null) {
               throw this.asyncFailure;
            }
         }
         else {
            // Taken when asyncMode is false or the file is at most 8388608 bytes (8 MiB).
            this.runParseLoop();
         }

         return this.session;
      }
      catch (XmlException ex) {
         // Codes "", "5" and "3" are reported before rethrowing; an XmlException with any other
         // code is rethrown without a notification.
         if (ex.getCode() == "") {
            this.notifyEvent(1024, 1026, ex.getMessage(), ex);
         }
         else if (ex.getCode() == "5") {
            this.notifyEvent(1024, 1026, ex.getMessage(), ex);
         }
         else if (ex.getCode() == "3") {
            this.notifyEvent(1024, 1026, ex.getMessage(), ex);
         }

         throw ex;
      }
      catch (Throwable t) {
         // Anything that is not an XmlException is reported and rethrown as code "3" carrying only
         // its message, so the original type and stack are lost.
         this.notifyEvent(1024, 1026, t.getMessage());
         throw new XmlException(2, "3", t.getMessage());
      }
      finally {
         this.notifyPhase(512, 519);
      }
   }

   /**
    * Always parses synchronously with lazyMode false, so values stay in memory lists. It returns
    * the container instead of a session and uses the same error and phase reporting as
    * parseSource.
    */
   protected XmlContainer parseUri(String source) throws XmlException {
      try {
         this.resetState();
         this.checkNamespaceConfig();
         this.document = new XmlContainer();

         try {
            StringBackedSource session = new StringBackedSource(source, false);
            this.eventSink.drive(session);
         }
         finally {
            this.notifyPhase(512, 518);
         }

         this.lazyMode = false;
         this.runParseLoop();
         return this.document;
      }
      catch (XmlException ex) {
         if (ex.getCode() == "") {
            this.notifyEvent(1024, 1026, ex.getMessage(), ex);
         }
         else if (ex.getCode() == "5") {
            this.notifyEvent(1024, 1026, ex.getMessage(), ex);
         }
         else if (ex.getCode() == "3") {
            this.notifyEvent(1024, 1026, ex.getMessage(), ex);
         }

         throw ex;
      }
      catch (Throwable t) {
         this.notifyEvent(1024, 1026, t.getMessage());
         throw new XmlException(2, "3", t.getMessage());
      }
      finally {
         this.notifyPhase(512, 519);
      }
   }

   /**
    * Same flow as parseUri but reads from a StreamSource over the given stream.
    */
   protected XmlContainer parseInputStream(InputStream source) throws XmlException {
      try {
         this.resetState();
         this.checkNamespaceConfig();
         this.document = new XmlContainer();

         try {
            StreamSource session = new StreamSource(source, false);
            this.eventSink.drive(session);
         }
         finally {
            this.notifyPhase(512, 518);
         }

         this.lazyMode = false;
         this.runParseLoop();
         return this.document;
      }
      catch (XmlException ex) {
         if (ex.getCode() == "") {
            this.notifyEvent(1024, 1026, ex.getMessage(), ex);
         }
         else if (ex.getCode() == "5") {
            this.notifyEvent(1024, 1026, ex.getMessage(), ex);
         }
         else if (ex.getCode() == "3") {
            this.notifyEvent(1024, 1026, ex.getMessage(), ex);
         }

         throw ex;
      }
      catch (Throwable t) {
         this.notifyEvent(1024, 1026, t.getMessage());
         throw new XmlException(2, "3", t.getMessage());
      }
      finally {
         this.notifyPhase(512, 519);
      }
   }

   /**
    * Thrown as code "3", so the calling entry point reports it before rethrowing.
    */
   private void checkNamespaceConfig() throws XmlException {
      if (!this.namespacesEnabled && !this.prefixesEnabled) {
         throw new XmlException(2, "3", "'namespaces' and 'namespace prefixes' can not both be false");
      }
   }

   /**
    * Every notify overload has an empty body, so each event and phase call in this class does
    * nothing unless a subclass overrides it.
    */
   public void notifyEvent(int type, int xmlError, char nameQuote) throws XmlException {
   }

   public void notifyEvent(int type, int xmlError, char[] propId, int deep, int stackPointer) throws XmlException {
   }

   public void notifyPhase(int type, int phase) throws XmlException {
   }

   public void notifyEvent(int type, int xmlError, String property) throws XmlException {
   }

   public void notifyEvent(int type, int xmlError, String propId, XmlException val) throws XmlException {
   }

   public void notifyEvent(int type, int xmlError, String propId, String val) throws XmlException {
   }

   public void notifyEvent(int type, int xmlError, String p, String msg, String _node) throws XmlException {
   }

   public void notifyEvent(int xmlError, int type, String p, String msg, String _node, Object value) throws XmlException {
   }

   public void notifyEvent(int type, int xmlError, String msg, String _node, String side, String offset, String deep) throws XmlException {
   }

   /**
    * Turning this off while prefixesEnabled is also false makes the next parse fail in
    * checkNamespaceConfig.
    */
   private void setNamespaces(boolean value) {
      this.namespacesEnabled = value;
   }

   /**
    * type is either a Number or an Object[] whose first element is a Number; any other shape
    * throws a ClassCastException, which is not caught here. A non-null default of type 9 or 10 is
    * space-normalized before the driver normalizes it, and a null default skips both steps. The
    * event is reported before the declaration is added, so an XmlException with code "1" from
    * either step silently drops the attribute.
    */
   protected void addAttributeNode(Element2 node, QName value, Object type, int mode, String def) throws XmlException {
      String entity = "";
      String systemId = "";

      try {
         int cData = 0;
         int attrType;
         if (type instanceof Number) {
            attrType = ((Number) type).intValue();
         }
         else {
            Object[] typeInfo = (Object[]) type;
            attrType = ((Number) typeInfo[0]).intValue();
         }

         if (def != null) {
            if ((attrType == 9) || (attrType == 10)) {
               def = XmlUtils.normalizeSpace(def);
            }

            def = this.eventSink.normalizeValue(def);
         }

         this.notifyEvent(1280, 1281, node.getPrefix(), value.getLocalName(), null, AttributeDecl.defaultTypeName(mode), def);
         AttributeDecl decl = new AttributeDecl(value, attrType, null, mode, def);
         node.addAttribute(decl);
      }
      catch (XmlException ex) {
         if (ex.getCode() != "1") {
            throw ex;
         }
      }
   }

   /**
    * Definitions are keyed by getPrefix, the same key findElement uses when createContext looks
    * them up.
    */
   void registerElement(Element2 elem) {
      this.nodeMap.put(elem.getPrefix(), elem);
   }

   Element2 findElement(QualifiedName name) {
      String key = name.getPrefix();
      return (Element2) this.nodeMap.get(key);
   }

   /**
    * Reports each prefix declared in the innermost scope, then pops that scope, so it must be
    * called once per element that opened a scope.
    */
   protected void flushNames() throws XmlException {
      int count = this.namePool.getDeclaredCount();

      for (int i = 0; i < count; i++) {
         this.notifyEvent(512, 517, this.namePool.getPrefix(i));
      }

      this.namePool.popScope();
   }

   /**
    * Worker-thread entry: a failure is stored in asyncFailure for the thread waiting in
    * parseSource and printed. running is cleared on every exit, so later createContext calls build
    * plain elements.
    */
   @Override
   public void run() {
      try {
         this.running = true;
         this.runParseLoop();
      }
      catch (XmlException ex) {
         this.asyncFailure = ex;
         ex.printStackTrace();
      }
      catch (Throwable t) {
         this.asyncFailure = t;
         t.printStackTrace();
      }
      finally {
         this.running = false;
      }
   }

   /**
    * After a successful parse, a deferred root whose readyState is still negative is reported as
    * not closed. On any error, open contexts are marked finished first. The error is then
    * swallowed if the parent reader has closed or, for an XmlException, if the file session is no
    * longer opened. The parser is always handed back to the parent reader.
    */
   private void runParseLoop() throws Throwable {
      try {
         this.parse();
         if (this.document != null) {
            XmlElement root = this.document.body;
            if (root instanceof DeferredNode && ((DeferredNode) root).readyState < 0) {
               throw new XmlException(2, "3", this.document.body.getPrefix() + " is not closed.");
            }
         }
      }
      catch (XmlException ex) {
         this.finishContexts(null);
         if ((this.parentReader == null || !this.parentReader.isClosed()) && this.isSessionActive()) {
            throw ex;
         }
      }
      catch (Throwable t) {
         this.finishContexts(null);
         if (this.parentReader == null || !this.parentReader.isClosed()) {
            throw t;
         }
      }
      finally {
         if (this.parentReader != null) {
            this.parentReader.releaseParser(this);
         }
      }
   }

   /**
    * Sets a negative readyState to 0 on the given node and then on stack entries from the
    * outermost inward, stopping at the first entry that is not a DeferredNode. For a stack [D1,
    * D2, X, D3], D1 and D2 are finished but D3 is not.
    */
   protected void finishContexts(XmlElement node) {
      if (node != null && node instanceof DeferredNode) {
         DeferredNode e = (DeferredNode) node;
         if (e.readyState < 0) {
            e.readyState = 0;
         }
      }

      for (int i = 0; i < this.contextStack.getSize(); i++) {
         XmlElement e = (XmlElement) this.contextStack.get(i);
         if (e instanceof DeferredNode) {
            DeferredNode e2 = (DeferredNode) e;
            if (e2.readyState < 0) {
               e2.readyState = 0;
            }
            continue;
         }
         break;
      }
   }

   /**
    * The first value is stored directly and a second turns the slot into a list holding both.
    * Adding "a", "b" and "c" in turn leaves a list [a, b, c]; later values are appended to the
    * existing list.
    */
   protected void addValue(XmlElement node, Object value) {
      XmlValueHolder holder = node.getContent();
      if (holder == null) {
         node.setContent(new XmlValueHolder(value));
      }
      else {
         Object current = holder.getValue();
         if (current == null) {
            holder.setValue(value);
         }
         else {
            ColumnNameList list;
            if (current instanceof ColumnNameList) {
               list = (ColumnNameList) current;
            }
            else {
               list = this.newValueBuffer();
               list.add(current);
               holder.setValue(list);
            }
            list.add(value);
         }
      }
   }

   /**
    * In-memory storage always gets an ObjectList. In lazy mode, an absolute depth (stack size plus
    * baseDepth) of 3 or more also gets an ObjectList. Shallower levels get a disk-backed
    * ReferenceList: the first call creates it with the parent reader's executor (null when there
    * is none), and later calls build new lists from that first one. For example, with baseDepth 0
    * a stack size of 1 gets a ReferenceList and 3 gets an ObjectList.
    */
   protected ColumnNameList newValueBuffer() {
      if (this.lazyMode) {
         if (this.contextStack.getSize() + this.baseDepth >= 3) {
            return new ObjectList();
         }
         else if (this.workerPool == null) {
            this.workerPool = new ReferenceList(this.context.maxCachePages, this.parentReader == null ? null : this.parentReader.parserFactory, this.context, XmlTypeCodec.getInstance());
            return this.workerPool;
         }
         else {
            return new ReferenceList(this.workerPool);
         }
      }
      else {
         return new ObjectList();
      }
   }

   protected XmlElement createContext(QualifiedName qname, ActionResult reduced) {
      int depth = this.contextStack.getSize();

      XmlElement node;
      // During a frame parse the lazy record itself stands for the depth-0 element, so its
      // children attach to it.
      if (depth == 0 && this.rootContext != null) {
         node = this.rootContext;
      }
      else if (this.running) {
         // While running, every stack entry must be a DeferredNode; at depth 0 with no rootContext
         // the parent is null.
         DeferredNode parent = (DeferredNode) (depth == 0 ? this.rootContext : this.contextStack.get(depth - 1));
         // With baseDepth 0 and stack depth 2 in lazy mode, for example, the node becomes a
         // LazyRecord whose content is left for the shared child parser to expand later.
         if (depth + this.baseDepth >= 2 && this.lazyMode) {
            if (this.childParser == null) {
               this.childParser = new DocumentParser(this.parentReader, this.context);
               this.childParser.nodeMap = this.nodeMap;
            }

            // The child parser was given this parser's nodeMap, so definitions registered here
            // remain visible when the record is expanded.
            node = new LazyRecord(parent, qname, this.childParser, reduced);
         }
         else {
            node = new DeferredNode(parent, qname, reduced);
            if (depth + this.baseDepth == 0 && this.document != null) {
               // Setting the body is what releases the wait loop in parseSource.
               this.document.body = node;
            }
         }
      }
      else {
         node = new XmlElement(qname);
         if (depth + this.baseDepth == 0 && this.document != null) {
            this.document.body = node;
         }
      }

      // A registered definition takes precedence. Otherwise, with namespaces enabled, the URI
      // bound to the node's prefix (or the default URI for an empty prefix) is passed to
      // setLocalName; a null prefix skips this step.
      Element2 def = this.findElement(qname);
      if (def != null) {
         node.setDefinition(def);
      }
      else if (this.namespacesEnabled && node.getPrefix() != null) {
         if (node.getPrefix().length() > 0) {
            node.setLocalName(this.namePool.getUri(node.getPrefix()));
         }
         else {
            node.setLocalName(this.namePool.getDefaultUri());
         }
      }

      return node;
   }

   /**
    * Synchronized so one instance expands only one lazy record at a time. rootContext and
    * baseDepth are set before resetState so the shared nodeMap survives. The record's source
    * decides how the data source is built from its baseOffset and readyState. Because parse is
    * called directly instead of runParseLoop, there is no unclosed-root check and no
    * releaseParser. Non-XmlException exceptions are wrapped as code "3".
    */
   protected synchronized void parseWithFrame(LazyRecord node) throws XmlException {
      this.rootContext = node;
      this.baseDepth = node.getDepth();
      this.resetState();

      try {
         try {
            DataSource sessionBase;
            if (node.source instanceof EncodingStreamReader) {
               sessionBase = new SourceCursor((EncodingStreamReader) node.source, node.baseOffset, node.readyState);
            }
            else if (node.source instanceof CharArraySource) {
               // The offset is narrowed to int for the char-array slice.
               sessionBase = ((CharArraySource) node.source).slice((int) node.baseOffset, node.readyState);
            }
            else {
               sessionBase = new SourceCursor((SourceCursor) node.source, node.baseOffset, node.readyState);
            }

            // resume is used instead of drive to continue over the existing data for this record.
            this.eventSink.resume(sessionBase);
         }
         finally {
            this.notifyPhase(512, 518);
         }

         this.parse();
      }
      catch (XmlException ex) {
         if (ex.getCode() == "") {
            this.notifyEvent(1024, 1026, ex.getMessage(), ex);
         }
         else if (ex.getCode() == "5") {
            this.notifyEvent(1024, 1026, ex.getMessage(), ex);
         }
         else if (ex.getCode() == "3") {
            this.notifyEvent(1024, 1026, ex.getMessage(), ex);
         }

         throw ex;
      }
      catch (Exception ex) {
         this.notifyEvent(1024, 1026, ex.getMessage());
         throw new XmlException(2, "3", ex.getMessage());
      }
      finally {
         this.notifyPhase(512, 519);
      }
   }
}
