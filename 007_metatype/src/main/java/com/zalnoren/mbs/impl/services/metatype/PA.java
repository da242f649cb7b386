/*
 * Carries one metatype query through a PrivilegedExceptionAction: a caller takes the object's
 * lock, fills the request fields and the type code, and run performs the call. run copies the
 * fields it needs into locals, clears the reference fields and releases the lock before the call
 * itself. This lets the next caller reuse the object while the call is still running. Codes 1 to 3
 * go to the metadata manager, 4 loads a resource bundle, and any other code yields null.
 */
package com.zalnoren.mbs.impl.services.metatype;

import com.zalnoren.util.propertiesfile.ResourceBundle;

import java.security.PrivilegedExceptionAction;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Privileged Metatype action used to wrap the getXXX calls in the Metatype
 * service.
 * 
 */
final class PA implements PrivilegedExceptionAction {

    BundleContext bctx;

    PA(BundleContext context){
        bctx = context;
    }

    int type = 0;
    Bundle b = null;
    String s;
    String s1;
    boolean bool;
    long bid;
    String[] types;

    boolean locked = false;
    int waiting = 0;

    /**
     * A hand-built mutex: waiting counts blocked callers so that unlock only notifies when someone
     * is waiting. An interrupted or failed wait is swallowed and the loop checks locked again.
     */
    synchronized void lock(){
        while(locked){
            try{
                waiting++;
                wait();
            }catch(Throwable t){
            }finally{
                waiting--;
            }
        }

        locked = true;
        return;
    }

    synchronized void unlock(){
        locked = false;
        if(waiting > 0)
            notifyAll();
    }

    public Object run() throws Exception{
        switch(type){
            case 1:
                long id = bid;
                String[] cat = types;
                boolean b = bool;
                types = null;
                unlock();
                return Activator.mdManager.getMetaTypeProvidedPids(id, cat, b, false);
            case 2:
                String pid = s;
                boolean locale = bool;
                String[] cat1 = types;
                long id1 = bid;
                types = null;
                s = null;
                unlock();
                return Activator.mdManager.getProvider(pid, cat1, locale, id1, false);
            case 3:
                String pid1 = s;
                s = null;
                unlock();
                return Activator.mdManager.getMetaTypeProviderXML(pid1, false);
            case 4:
                String name = this.s;
                String locale1 = this.s1;
                Bundle b1 = this.b;
                this.b = null;
                this.s = null;
                unlock();
                return ResourceBundle.getBundle(name, locale1, b1);
        }
        return null;
    }
}
