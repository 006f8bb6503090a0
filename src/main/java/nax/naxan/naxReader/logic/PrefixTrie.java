/*
 * Builds a character trie from the keys of a map. Each key becomes a path of TrieNodes below a
 * root whose character is '\0', and the node for its last character stores the full key in its
 * words set. Searching is done by TrieNode.
 */
package nax.naxan.naxReader.logic;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class PrefixTrie {
	Map	keyMap;

	TrieNode rootNode;

	public PrefixTrie(Map keyMap) {
		this.keyMap = keyMap;
		this.rootNode = new TrieNode(this, '\0');
		for (Object aKeyMap : keyMap.keySet()) {
			insertWord(rootNode, (String) aKeyMap, 0);
		}
	}

	private void insertWord(TrieNode node, String s, int startIdx) {
		while (true) {
			// Each key must be non-empty, because charAt(0) is read first.
			char c = s.charAt(startIdx);
			if (node.children == null) node.children = new HashMap();
			if (!node.children.containsKey(s.charAt(startIdx))) {
				TrieNode n = new TrieNode(this, c);
				node.children.put(c, n);
				if (startIdx + 1 == s.length()) {
					if (n.words == null) n.words = new HashSet();
					n.words.add(s);
					return;
				} else {
					node = n;
					startIdx++;
					continue;
				}
			}
			node = (TrieNode) node.children.get(c);
			// the word ends on an already existing node
			if (startIdx + 1 == s.length()) {
				if (node.words == null) node.words = new HashSet();
				node.words.add(s);
				return;
			}
			startIdx++;
		}
	}
}
