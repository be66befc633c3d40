/*
 * Represents files in two virtual namespaces, in memory under _memory_ and under _tmpdir_, with
 * content held in a DataBuffer created on first use. Memory files are shared through a static
 * registry: open returns the cached object for a path, getSession and mkdirs add names to its name
 * list, and delete and copyFrom remove or move them. getFileKind classifies a file from that state
 * as kind 1, 2 or 4, and list, delete, mkdirs and copyFrom act on that kind. resolveChild splits
 * off paths that run through an archive file and passes the inner part to ArchiveFile, while URL
 * scheme types go to UrlFile.
 */
package com.valsalia.concurrent;

import com.valsalia.global.DriverRegistry;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Properties;

/**
 * 位于内存或tmpdir中的虚拟文件.
 */
public class VirtualFile extends AbstractFile{
    // 内存虚拟文件的名称表与缓存
    private static ArchiveBase registry=new ArchiveBase();
    // 内存根虚拟文件
    private static VirtualFile memoryFile;

    // 虚拟文件在内存中的实际数据.
	private DataBuffer session;
    // 虚拟文件是否在内存中(_memory_路径),否则位于_tmpdir_路径.
    private boolean memory;
    // 虚拟路径,不含_memory_或_tmpdir_前缀.
    private String path;
    // 当前虚拟文件或其父虚拟文件是否有对应的压缩归档文件系统路由.null表示否;否则表示有.
    private ArchiveFile alias;

    static{
    	// The memory root has a null path and a config whose tmpdir property is "_memory_"; open
    	// returns it for any null path.
    	try{
    		Properties properties=new Properties();
    		properties.put("tmpdir","_memory_");
	    	StorageConfig config=new StorageConfig(0,null,properties,null);
	    	memoryFile=new VirtualFile(true,null,null,config);
    	}catch (SQLException e){}
    }

    @Override
    public int hashCode(){
        // Hash ignores case as equals does, so two paths differing only in case hash alike.
        return path==null? 0:path.toLowerCase().hashCode();
    }

    /**
     * Only the relative path is compared, ignoring case; the memory flag is not, so a _memory_
     * file and a _tmpdir_ file with the same path are equal.
     */
    @Override
    public boolean equals(Object o){
        if(this==o) return true;
        if(o instanceof VirtualFile)
            return ArchiveBase.equalsIgnoreCase(path,((VirtualFile)o).path);
        return false;
    }

	@Override
	public boolean contains(AbstractFile another){
        if(this==another) return true;
        // Full prefixed paths are compared, so the root "_memory_" contains every memory file and
        // no tmpdir file.
        if(another instanceof VirtualFile)
            return ArchiveBase.startsWithIgnoreCase(((VirtualFile)another).getPath(),getPath());
        return false;
	}

	@Override
	public String getPath(){
        if(memory)
        	return path==null? "_memory_": "_memory_"+"/"+path;
        else
            return "_tmpdir_"+"/"+path;
	}

    /**
     * The suffix is added unless the path already ends with it, ignoring case, and is longer than
     * the bare ".suffix": "data" with "db" gives "data.db", "data.DB" stays as it is, and ".db"
     * becomes ".db.db".
     */
    private static String appendSuffix(String path,String suffix){
        if(path!=null && suffix!=null && suffix.length()!=0){
            if(!path.toLowerCase().endsWith("."+suffix.toLowerCase()) || path.length()<=suffix.length()+1)
                path=path+"."+suffix;
        }
        return path;
    }

    private VirtualFile(boolean memory,String path,String suffix,StorageConfig config){
        int favor;
        this.memory=memory;
        this.path=appendSuffix(path,suffix);
        // The stored path keeps the suffix and directories, but initialize gets only the last
        // segment as given: "dir/t" with suffix "db" stores "dir/t.db" and passes "t".
        if(path!=null && (favor=path.lastIndexOf('/'))>=0)
            path=path.substring(favor+1);
        initialize(this,path,suffix,config);
    }

    @Override
    protected InputStream openInputStream() throws SQLException{
        DataBuffer session=getSession();
        return new RecordInputStream(session);
    }//E·openInputStream

    @Override
    protected OutputStream openOutputStream() throws SQLException{
        return new RandomAccessOutputStream(getSession());
    }

	@Override
	public long getLength(){
		try{
	    	return session==null? 0: session.length();
		}catch(SQLException e){}//E try
        // 出现异常后，只返回0。
    	return 0;
	}//E·getSize

	public long getLastModified(){
		return 0;
	}

	public boolean canRead(){
		return true;
	}//E·canRead

    @Override
    protected int getFileKind() throws SQLException{
        // Kinds are bit flags: 1 for a file that is cached or already has a session, 2 for the
        // memory root or a memory name in the registry list, 4 otherwise; list and mkdirs test
        // them with masks.
        if(isCached()) return 1;
        if(session!=null) return 1;
        if(memory && (path==null || (registry.nameList.indexOf(path)>=0)))
            return 2;
		return 4;
    }

    @Override
    public String[] list() throws SQLException{
        if((getFileKind() & 2) != 0){
        	return registry.listChildNames(registry.nameList,path);
        }//E if
        return null;
    }

    @Override
    public com.valsalia.concurrent.AbstractFile resolveChild(String p,String ext) throws SQLException{
    	// For index -1 and 1, p is taken from the namespace root and is not joined to this file's
    	// path; only the default case joins it.
    	int type=getProtocolIndex(p);
    	switch(type){
    	case -1:
    		break;
    	case 1:
    		// 去除_memory_前缀
    		if(p.length()>="_memory_".length() && p.toLowerCase().startsWith("_memory_")){
    			if(p.length()=="_memory_".length())
    				p=null;
    			else
					p=p.substring("_memory_".length()+1);
    		}//E if
    		break;
    	case 2:
    	case 3:
    	case 4:
    	case 5:
    	case 6:
            // Scheme types 2 to 6 are routed to UrlFile instead of the virtual namespace.
            return UrlFile.open(type,p,ext,getOptions());
    	default://other scheme types
    		if(path!=null)
    			p=path+'/'+p;
    		return childOf(p,ext);
    	}//E switch
        // findArchiveEnd marks where an archive file ends within p; if that file has a base type,
        // the rest of p is resolved as an entry inside it, and the archive is opened once and kept
        // in alias.
        int favor=findArchiveEnd(p);
        if(favor>0){
			String n=p.substring(0,favor);
			VirtualFile child=open(memory,n,null,getOptions());
			if(child.hasBaseType()){
				if(p.length()>favor+1){
					if(child.alias==null) child.alias=ArchiveFile.open(child);
					return ArchiveFile.resolveEntry(child,p.substring(favor+1),ext);
				}
				return child;
			}
        }else if(hasBaseType()){
        	// Here p holds no archive end, so a file that is itself an archive resolves p as one
        	// of its entries.
        	if(alias==null) alias=ArchiveFile.open(this);
        	return ArchiveFile.resolveEntry(this,p,ext);
        }//E if
        // An archive-named file without a base type also falls through to here, and p is opened as
        // a plain virtual file.
        return open(memory,p,ext,getOptions());
    }//E·resolveChild

    @Override
    public com.valsalia.concurrent.AbstractFile getParentFile() throws SQLException{
        int favor;
        // A path whose last '/' is past index 0 has its directory as parent; top-level paths get
        // the memory root, since open returns it for a null path.
        if(path!=null && (favor=path.lastIndexOf('/'))>0)
        	return childOf(path.substring(0,favor),null);
        return open(memory,null,null,getOptions());
    }

    @Override
    public com.valsalia.concurrent.AbstractFile resolveEntry(String p,String ext) throws SQLException{
        // p names a sibling: it is joined to this file's directory, or used alone for a top-level
        // file.
        int favor=(path==null)?-1:path.lastIndexOf('/');
        if(favor>0) p=path.substring(0,favor)+'/'+p;
        return childOf(p,ext);
    }

    private AbstractFile childOf(String p,String ext) throws SQLException{
        // Applies the appendSuffix rule; open applies it again to memory paths, which then leaves
        // p unchanged.
        if(ext!=null && ext.length()!=0 && (!p.toLowerCase().endsWith("."+ext.toLowerCase()) || p.length()<=ext.length()+1))
            p=p+"."+ext;
        return open(memory,p,ext,getOptions());
    }

    @Override
    public com.valsalia.concurrent.AbstractFile createTemp(String prefix,String suffix) throws SQLException{
        String temp=uniqueName(prefix)+"."+suffix;
        // Assumes a non-null path; calling this on the memory root fails. The millisecond clock and
        // a sequence number make the name unique.
        int favor=path.lastIndexOf('/');
        // The temp file goes into this file's directory, or to the top level when the path has no
        // '/' past index 0.
        if(favor>0) temp=path.substring(0,favor)+'/'+temp;
	    return open(memory,temp,suffix,getOptions());
    }

	public DataBuffer getSession(){
		// Created on first use with the configured maxMemoryFileSize; only at this point does a
		// memory file enter the registry name list, so a parent's list can include it.
		if(session==null){
			session=DataBuffer.create(getOptions(),getOptions().maxMemoryFileSize);
			if(memory) registry.nameList.add(path);
		}
        return session;
    }

	@Override
	public boolean delete() throws SQLException{
		// Only a kind 2 file can give a non-null list(), so files of other kinds always pass this
		// check.
		if(list()!=null)// 有子集文件,则不允许删除.
			return false;
		if(memory){
            // The name leaves both the list and the cache, so a later open of this path builds a
            // new, empty file.
            registry.nameList.removeElement(path);
            registry.cache.remove(path);
		}//E if
		if(session!=null){
    		session.close();
    		session=null;
    	}//E if
		return true;
	}

    @Override
    public boolean mkdirs() throws SQLException{
        // Only a kind 4 file is created, and an existing file or directory returns false; tmpdir
        // files record nothing and just return true.
        if((getFileKind() & 4)==0) return false;
        if(memory){
            // Each ancestor is listed, stopping at the first one already listed or at the top
            // level: for "a/b/c" with "a" listed, "a/b/c" and "a/b" are added.
            for(String current=path;;){
                registry.nameList.add(current);
                int favor=current.lastIndexOf('/');
                if(favor<=0) break;
                current=current.substring(0,favor);
                if((registry.nameList.indexOf(current)>=0)) break;
            }//E for
        }//E if(memory
        return true;
    }//E·mkdirs

    @Override
    public boolean copyFrom(AbstractFile nf) throws SQLException{
        if(nf instanceof VirtualFile){
        	// A rename needs a kind 4 target; any other kind is rejected as existing.
        	if((nf.getFileKind()&4)!=0){
                VirtualFile mf=(VirtualFile)nf;
                // The cache entry moves from the old path to the new one, so the old path opens
                // a fresh file, and the target object, which its callers keep, holds the data.
                if(memory){
                    // Both objects share this session afterwards.
                    mf.session=session;
                    // A listed name is listed again under the new path.
                    if(registry.nameList.removeElement(path))
                        registry.nameList.add(mf.path);
                    registry.cache.remove(path);
                    registry.cache.put(mf.path,this);
                }//map in the cache.
                // The path changes for tmpdir files as well, before the superclass copy runs.
                path=mf.path;
                return super.copyFrom(nf);
		    }//E if
        	throw DriverRegistry.newSqlException("Failed to rename file "+this+" to an existent "+nf+".",393216);
        }//E if
    	throw DriverRegistry.newSqlException("Failed to rename file "+this+" to "+nf+".",393216);
    }

    /**
     * 打开虚拟文件,内存中的虚拟文件优先从缓存中取得.
     * @param memory true表示位于内存中,false表示位于tmpdir路径.
     * @param path 虚拟文件路径,null时返回内存根虚拟文件.
     * @param suffix 文件扩展名.
     * @param config 存储配置.
     * @return VirtualFile 虚拟文件.
     */
    public static VirtualFile open(boolean memory,String path,String suffix,StorageConfig config){
 		if(path==null)
			return memoryFile;
		VirtualFile target=null;
		if(memory){
			// 首先在缓冲区中查找.
			path=appendSuffix(path,suffix);
			target=(VirtualFile)registry.cache.get(path);
		}
		if(target==null){
			// Tmpdir files are never cached, so each open of one returns a new object.
			target=new VirtualFile(memory,path,suffix,config);
			if(memory) registry.cache.put(target.path,target);
		}//E if
        return target;
    }//E·open

}//E·class
