/*
 * Spring factory bean that builds one list by appending the elements of each configured source
 * list, in order, to a new ArrayList.
 */
package com.weldabex.framework.bean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.config.AbstractFactoryBean;

public class ListFactoryBean extends AbstractFactoryBean {

	private List<List> sourceLists;
	
	public void setSourceLists(List<List> sourceLists) {
        this.sourceLists = sourceLists;
    }

    @Override
    public Class getObjectType() {
        return List.class;
    }

    @Override
    protected List<List> createInstance() {
        // Missing configuration fails creation; a null entry inside sourceLists would throw
        // NullPointerException at addAll.
        if (sourceLists == null) {
            throw new IllegalArgumentException("'sourceLists' is required");
        }
        List<List> result = new ArrayList<List>();
        for (Iterator<List> it = sourceLists.iterator();it.hasNext();) {
            result.addAll(it.next());
        }
        return result;
    }
}
