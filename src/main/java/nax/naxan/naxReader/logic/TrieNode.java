/*
 * A node of the trie built by PrefixTrie: ch is the character on the edge into the node, children
 * maps each next character to its child, and words holds the keys that end here. Both lookups
 * start at the node they are called on, whose own character is not matched, and follow s one
 * character at a time. containsWord is true only when the path exists and its last node stores s
 * itself. startsWithWord is true as soon as the whole path exists, so it also accepts any prefix
 * of a stored key.
 */
package nax.naxan.naxReader.logic;

import java.util.HashMap;
import java.util.HashSet;

final class TrieNode {
    private PrefixTrie owner;
    private char ch = '\0';

    public HashMap children = null;

    public HashSet words = null;

    public TrieNode(PrefixTrie prefixTrie, char c) {
        owner = prefixTrie;
        ch = c;
    }

    public final boolean containsWord(StringBuilder s) {
        boolean r = false;
        // s must be non-empty; a node with no children map has nothing below it and matches
        // nothing.
        if (children != null && children.containsKey(s.charAt(0))) {
            if ((s.length()) > 1) {
                TrieNode curNode = (TrieNode) children.get(s.charAt(0));
                boolean done = false;
                int curIdx = 0;
                while (!done) {
                    if (s.charAt(curIdx) == curNode.ch) {
                        // Example with keys car and cart: car reaches the r node, which holds car,
                        // so the result is true; ca reaches the a node, whose words is null, so
                        // the result is false.
                        if (s.length() - 1 == curIdx) {
                            done = true;
                            if (curNode.words != null && curNode.words.contains(s.toString())) {
                                r = true;
                            } else {
                                r = false;
                            }
                        } else if (curNode.children != null && curNode.children.containsKey(s.charAt(curIdx + 1))) {
                            curNode = (TrieNode) curNode.children.get(s.charAt(curIdx + 1));
                            curIdx++;
                        } else {
                            done = true;
                            r = false;
                        }
                    } else {
                        done = true;
                        r = false;
                    }
                }
            } else {
                // With a one-character s the words of the matching child are checked.
                TrieNode child = (TrieNode) children.get(s.charAt(0));
                if (child.words != null && child.words.contains(s.toString())) {
                    r = true;
                } else r = false;
            }
        } else {
            r = false;
        }
        return r;
    }

    public final boolean startsWithWord(StringBuilder s) {
        boolean r = false;
        if (children != null && children.containsKey(s.charAt(0))) {
            if ((s.length()) > 1) {
                TrieNode curNode = (TrieNode) children.get(s.charAt(0));
                boolean done = false;
                int curIdx = 0;
                while (!done) {
                    if (s.charAt(curIdx) == curNode.ch) {
                        // With keys car and cart, ca returns true here, because only the path is
                        // checked.
                        if (s.length() - 1 == curIdx) {
                            done = true;
                            r = true;
                        } else if (curNode.children != null && curNode.children.containsKey(s.charAt(curIdx + 1))) {
                            curNode = (TrieNode) curNode.children.get(s.charAt(curIdx + 1));
                            curIdx++;
                        } else {
                            done = true;
                            r = false;
                        }
                    } else {
                        done = true;
                        r = false;
                    }
                }
            } else {
                r = true;
            }
        } else {
            r = false;
        }
        return r;
    }
}
