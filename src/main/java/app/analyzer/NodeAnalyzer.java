/*
 * Base for analyzers: startNode picks a node from a wrapper using bundle settings, and finishNode
 * acts on the chosen node, both working through the BaseProcess host kept in the protected field.
 */
package app.analyzer;

import android.content.Context;
import android.os.Bundle;

import analyse.NodeWrapper;

import com.vivo.contentcatcher.process.process.BaseProcess;

import vivo.contentcatcher.Node;

public abstract class NodeAnalyzer {
    protected BaseProcess host;

    protected NodeAnalyzer(BaseProcess host) {
        this.host = host;
    }

    public abstract void startNode(NodeWrapper wrapper, Bundle bundle);

    public abstract void finishNode(Node jovAppNode, Bundle bundle, Context contxt, Node startContextNode);
}
