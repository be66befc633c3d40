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

public class DocumentParser extends ShiftReduceParser implements Runnable {
   protected static final short[][] ruleTable = ByteUtil.readShortArraysFromString("");
   protected static final short[][] actionTable = ByteUtil.readShortArraysFromString("");
   protected static final short[][] gotoTable = ByteUtil.readShortArraysFromString("");
   protected ParserActions actions;
   DocumentRegistry parentReader;
   StorageConfig context;
   ParseDriver eventSink;
   XmlContainer document;
   FileBackedSource session;
   CacheMap namespaceCache = new CacheMap(31);
   CacheMap prefixCache = new CacheMap(31);
   CacheMap elementCache = new CacheMap(31);
   String encoding = null;
   boolean namespacesEnabled = true;
   boolean prefixesEnabled = false;
   protected ObjectStack contextStack = new ObjectStack(20);
   protected NamespaceContext namePool = new NamespaceContext();
   private CacheMap nodeMap;
   private boolean running;
   protected XmlElement rootContext;
   private ReferenceList workerPool;
   private int baseDepth;
   private DocumentParser childParser;
   private boolean lazyMode;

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

   @Override
   protected void initialize() {
      this.actions = new ParserActions();
   }

   @Override
   public ActionResult createNode(int rule, ShiftReduceParser parser, ObjectStack stack, int destination) throws XmlException {
      return this.actions.reduce(rule, parser, stack, destination);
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
   public void onStart() throws XmlException {
      this.actions.parser = this;
      this.actions.current = this.document;
   }

   @Override
   public ActionResult nextToken() throws XmlException {
      return this.eventSink.next();
   }

   public static void main(String[] args) {
      try {
         ThreadPool pool = new ThreadPool(1, 6);
         StorageConfig config = new StorageConfig(0, null, null, null);
         DocumentRegistry registry = new DocumentRegistry(pool, config);
         String[] names = new String[]{"hello.xml", "expansion.xml", "test.xml", "userinfo0.xml", "status.xml", "factbook.xml", "Categories.xml", "Employees.xml", "Order_Details.xml", "Orders.xml", "Products.xml", "Shippers.xml", "Suppliers.xml", "Customers.xml", "classpath-tmpl.xml", "site.xml", "namespace-changingprefixes.xml", "namespace-simpleprefixes.xml", "namespaces.xml", "address1.xml", "address2.xml", "build.xml", "MimeTypes.xml", "commands.xml", "symbols.xml", "system.xml", "webadmin.xml", "xindice.xml", "forrest.properties.xml", "maven.xml", "project.xml", "CreateIndex.xml", "CreateTables.xml", "CreateTables3.xml", "InsertData.xml", "LoadTestExample.xml", "LoaderExample1.xml", "configure.xml", "manuals.xml", "extras.xml", "directlinks.xml", "navigation.xml", "OctopusManual.xml", "AccessConf.xml", "", "CsvConf.xml", "DB2Conf.xml", "ExcelConf.xml", "HypersonicSQLConf.xml", "I18nConf.xml", "InformixConf.xml", "InstantDBConf.xml", "MSQLConf.xml", "", "", "OctetstringConf.xml", "OracleConf.xml", "ParadoxConf.xml", "PostgreSQLConf.xml", "QEDConf.xml", "StandardConf.xml", "SybaseConf.xml", "XMLConf.xml", "schema.xml", "ns.xml", "foc-header.xml", "foc-sidebar.xml", "biblio.xml", "header.xml", "mods.xml", "sidebar.xml", "bibquery.xml", "process.xml", "shakespeare.xml", "simple2.xml", "simplequery.xml", "conf.xml", "ant-tasks.xml", "webdefault.xml", "detail_xml.xml", "append.xml", "append_attribute.xml", "append_child.xml", "conditional.xml", "insertafter.xml", "insertafter_big.xml", "insertbefore.xml", "remove.xml", "replace.xml", "update.xml", "variables.xml", "whitespace.xml", "address.xml", "address_big.xml", "items.xml", "PerformanceTest.xml", "mime-types.xml", "antlib.xml", "supdate.xml", "configuration.xml", "credits.xml", "devguide.xml", "documentation.xml", "donations.xml", "examples.xml", "facts.xml", "howtos.xml", "indexing.xml", "login.xml", "performance.xml", "quickstart.xml", "security.xml", "update_ext.xml", "updating.xml", "xquery.xml", "xupdate.xml", "disclaimer.xml", "data.xml", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "UnixShortcutSpec.xml", "shortcutSpec.xml", "ant-test.xml", "build-sign.xml", "examples-setup.xml", "SymbolTableSymbols.xml", "SystemCollection.xml", "", "sitemap.xmap", "collection.xconf", "mondial.xconf", "biblio.rdf", "admin.xml", "webdefaults.xml", "skinconf.xml", "web.xml", "jetty.xml", "REC-xml-20001006.xml", "main.xml", "LoadSQLStatement.xml", "applications.xml", "template.xml", "acknowledge.xml", "install.xml", "dodistinct.xsl", "dojoin.xsl", "getColumnNames.xsl", "getTableRowNode.xsl", "getTableRootNode.xsl", "OctopusDBVendors_2_PDF.xsl", "", "", "jobToDocBookXML.xsl", "OctopusDBVendors_2_HTML.xsl", "collection.xsl", "make-classpath.xsl", "BooksAutoMapTree.oli", "BooksDefinition.oli", "BooksSQLStatement.oli", "CounterColumns.oli", "DataCleaningExample.olj", "DataCleaningTreeLoader.oli", "ExampleCounterColumns.olj", "I18nLoadDefinition.oli", "I18nLoadExample.olj", "I18nWriteDefinition.oli", "I18nWriteExample.olj", "ImportDefinitionCsv.oli", "LoaderAutoMap.olj", "LoaderBinaryExample.olj", "LoaderBinaryTree.oli", "LoaderCsvExample.olj", "LoaderExample1.olj", "LoaderExample2.olj", "LoaderExample3.olj", "LoaderExample4.olj", "LoaderExampleP6spy.olj", "LoaderXMLExample.olj", "TOSBooksDefinition.oli", "", "", "OctopusDbVendors.xsx", "OctopusDbVendors.xsd", "loaderJob.xsd", "databaseConf.xsd", "access.xsd", "content.xsd", "dbfiler.xsd", "group.xsd", "manifest.xsd", "", "session.xsd", "symbols.xsd", "", "user_properties.xsd", "employees1.xml", "schema1.xml", "news.xml", "", "index.xml", "site-updating.xml", "doc-contributing.xml", "guide-internals.xml", "todo.xml", "compilation-unix.xml", "compilation-windows.xml", "installation-tomcat.xml", "upgrading-one-oh.xml", "upgrading-one-one.xml", "", "guide-administrator.xml", "guide-developer.xml", "guide-tools.xml", "guide-user.xml", "guide-xpath.xml", "contributing.xml", "license.xml", "mail.xml", "related.xml", "tabs.xml", "who.xml", "changes.xml", "client.xml", "deployment.xml", "design.xml", "xinclude.xml", "macbeth.xml", "hamlet.xml", "r_and_j.xml", "shakes.xsl", "", "xmlsource.xsl"};

         for (int i = 0; i < names.length; i++) {
            String name = "d:/test/xml/" + names[i];

            System.out.println(name);
            registry.load(DbFileOps.open(name, config), null, false);
         }
      }
      catch (Exception e) {
         System.out.println(e.getMessage());
         e.printStackTrace();
      }
   }

   protected boolean isSessionActive() {
      return (this.session != null) && this.session.isActive();
   }

   public DocumentParser(DocumentRegistry parentReader, StorageConfig context) {
      this.parentReader = parentReader;
      this.context = context;
      this.eventSink = new ParseDriver(this);
   }

   public ParsedNode lookupDocument(EntityBase baseNode, String systemId, String publicId) throws XmlException {
      UnparsedEntity newNode = DocumentRegistry.resolve(baseNode, systemId, publicId, null, this.context);
      String uri = newNode.identity.getKey();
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

   public ParsedNode getCachedDocument(String uri, int type) {
      return (ParsedNode) (type == 1 ? this.prefixCache : this.elementCache).get(uri);
   }

   public ParsedNode getOrCreateCached(String uri, String text, int type) throws XmlException {
      CacheMap cache = type == 1 ? this.prefixCache : this.elementCache;
      ParsedNode node = (ParsedNode) cache.get(uri);
      if (node == null) {
         node = new StringBackedSource(text, true);
         cache.put(uri, node);
      }

      return node;
   }

   public UnparsedEntity getOrCreateNode(EntityBase baseNode, String uri, String param, String systemId, int type) throws XmlException {
      CacheMap cache = type == 1 ? this.prefixCache : this.elementCache;
      UnparsedEntity node = (UnparsedEntity) cache.get(uri);
      if (node == null) {
         node = DocumentRegistry.resolve(baseNode, param, systemId, null, this.context);
         cache.put(uri, node);
         if ((param != null) && param.length() > 0) {
            this.namespaceCache.put(param, node);
         }

         String key = node.identity.getKey();
         this.namespaceCache.put(key, node);
      }

      return node;
   }

   public UnparsedEntity resolveNode(EntityBase baseNode, String uri, String param, String systemId, String encoding, int type) throws XmlException {
      CacheMap cache = type == 1 ? this.prefixCache : this.elementCache;
      UnparsedEntity node = (UnparsedEntity) cache.get(uri);
      if (node == null) {
         node = DocumentRegistry.resolve(baseNode, param, systemId, encoding, this.context);
         cache.put(uri, node);
      }

      return node;
   }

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

   protected FileBackedSource parseSource(AbstractFile base, RandomAccessStorage source, boolean asyncMode) throws XmlException {
      try {
         this.resetState();
         this.checkNamespaceConfig();
         this.document = new XmlContainer();
         this.session = null;

         try {
            this.session = new FileBackedSource(this.document, base, source, this.context, this.encoding);
            this.eventSink.drive(this.session);
         }
         finally {
            this.notifyPhase(512, 518);
         }

         this.lazyMode = !this.context.isMemory();
         if (this.parentReader != null) {
            int total = 0;
            if (asyncMode) {
               this.parentReader.listener.execute(this);

               while (this.document.body == null && !this.parentReader.isDone()) {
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
            }
            else {
               this.runParseLoop();
            }
         }
         // large files are parsed on a background thread; wait only until the root element exists
         else if (asyncMode && base.getLength() > 8388608L) {
            Thread thread = new Thread(this);
            thread.setDaemon(true);
            thread.start();

            int total = 0;

            while (this.document.body == null) {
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
         }
         else {
            this.runParseLoop();
         }

         return this.session;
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

   private void checkNamespaceConfig() throws XmlException {
      if (!this.namespacesEnabled && !this.prefixesEnabled) {
         throw new XmlException(2, "3", "'namespaces' and 'namespace prefixes' can not both be false");
      }
   }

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

   private void setNamespaces(boolean value) {
      this.namespacesEnabled = value;
   }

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
            Object[] typeInfo = (Object[]) ((Object[]) type);
            attrType = ((Number) typeInfo[0]).intValue();
         }

         if (def != null) {
            if ((attrType == 9) || (attrType == 10)) {
               def = XmlUtils.normalizeSpace(def);
            }

            def = this.eventSink.normalizeValue(def);
         }

         this.notifyEvent(1280, 1281, node.getName(), value.getLocalName(), null, AttributeDecl.defaultTypeName(mode), def);
         AttributeDecl decl = new AttributeDecl(value, attrType, null, mode, def);
         node.addAttribute(decl);
      }
      catch (XmlException ex) {
         if (ex.getCode() != "1") {
            throw ex;
         }
      }
   }

   void registerElement(Element2 elem) {
      this.nodeMap.put(elem.getName(), elem);
   }

   Element2 findElement(QualifiedName name) {
      String key = name.getPrefix();
      return (Element2) this.nodeMap.get(key);
   }

   protected void flushNames() throws XmlException {
      int count = this.namePool.getDeclaredCount();

      for (int i = 0; i < count; i++) {
         this.notifyEvent(512, 517, this.namePool.getPrefix(i));
      }

      this.namePool.popScope();
   }

   @Override
   public void run() {
      try {
         this.running = true;
         this.runParseLoop();
      }
      catch (XmlException ex) {
         ex.printStackTrace();
      }
      catch (Throwable t) {
         t.printStackTrace();
      }
      finally {
         this.running = false;
      }
   }

   private void runParseLoop() throws Throwable {
      try {
         this.parse();
         if (this.document != null) {
            XmlElement root = this.document.body;
            if (root instanceof DeferredNode && ((DeferredNode) root).readyState < 0) {
               throw new XmlException(2, "3", this.document.body.getName() + " is not closed.");
            }
         }
      }
      catch (XmlException ex) {
         this.finishContexts((XmlElement) null);
         if ((this.parentReader == null || !this.parentReader.isDone()) && this.isSessionActive()) {
            throw ex;
         }
      }
      catch (Throwable t) {
         this.finishContexts((XmlElement) null);
         if (this.parentReader == null || !this.parentReader.isDone()) {
            throw t;
         }
      }
      finally {
         if (this.parentReader != null) {
            this.parentReader.parserFinished(this);
         }
      }
   }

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

   protected ColumnNameList newValueBuffer() {
      if (this.lazyMode) {
         if (this.contextStack.getSize() + this.baseDepth >= 3) {
            return new ObjectList();
         }
         else if (this.workerPool == null) {
            this.workerPool = new ReferenceList(this.context.maxCachePages, this.parentReader == null ? null : this.parentReader.listener, this.context, XmlTypeCodec.getInstance());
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
      if (depth == 0 && this.rootContext != null) {
         node = this.rootContext;
      }
      else if (this.running) {
         DeferredNode parent = (DeferredNode) ((DeferredNode) (depth == 0 ? this.rootContext : this.contextStack.get(depth - 1)));
         if (depth + this.baseDepth >= 2 && this.lazyMode) {
            if (this.childParser == null) {
               this.childParser = new DocumentParser(this.parentReader, this.context);
               this.childParser.nodeMap = this.nodeMap;
            }

            node = new LazyRecord(parent, qname, this.childParser, reduced);
         }
         else {
            node = new DeferredNode(parent, qname, reduced);
            if (depth + this.baseDepth == 0 && this.document != null) {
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

      Element2 def = this.findElement(qname);
      if (def != null) {
         node.setDefinition(def);
      }
      else if (this.namespacesEnabled && node.getPrefix() != null) {
         if (node.getPrefix().length() > 0) {
            node.contentHolder.addValue(this.namePool.getUri(node.getPrefix()));
         }
         else {
            node.contentHolder.addValue(this.namePool.getDefaultUri());
         }
      }

      return node;
   }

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
               sessionBase = ((CharArraySource) node.source).openCursor((int) node.baseOffset, node.readyState);
            }
            else {
               sessionBase = new SourceCursor((SourceCursor) node.source, node.baseOffset, node.readyState);
            }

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
