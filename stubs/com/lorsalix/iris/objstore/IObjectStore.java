/*
 * Stand-in for the desktop host's object store (com.lorsalix.iris.objstore.IObjectStore), which
 * cannot be had: the knowledge base and a connection to it.
 */
package com.lorsalix.iris.objstore;

import com.radarnetworks.kb.KnowledgeBase;
import com.radarnetworks.kb.KnowledgeBaseConnection;

public interface IObjectStore {

	KnowledgeBase getKnowledgeBase();

	KnowledgeBaseConnection getKnowledgeBaseConnection();
}
