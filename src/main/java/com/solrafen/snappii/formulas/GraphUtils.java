package com.solrafen.snappii.formulas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GraphUtils {

    /**
     * WHITE is not visited yet, GREY is on the current path, and BLACK is done; no cycle passes
     * through a black vertex.
     */
    private static final int WHITE = 0;
    private static final int GREY = 1;
    private static final int BLACK = 2;

    /**
     * A calculation that lies on a cycle (a formula that in the end reads its own result), or null
     * when the graph has none.
     */
    public static Calculation getCyclic(DirectedGraph graph) {
        // Colors are kept across start vertices, so each vertex is searched once in all.
        int[] colors = new int[graph.getSize()];
        for (int i = 0; i < graph.getSize(); i++) {
            if (colors[i] == WHITE) {
                Integer inCycle = findCycle(graph, i, colors);
                if (inCycle != null) {
                    return graph.getVertex(inCycle);
                }
            }
        }
        return null;
    }

    // depth-first search with an explicit stack; a grey vertex reached again closes a cycle
    private static Integer findCycle(DirectedGraph graph, int start, int[] colors) {
        List<Integer> path = new ArrayList<>();
        // Grows and shrinks with path: the top list holds the neighbours of the path's last vertex
        // still to try.
        List<List<Integer>> pending = new ArrayList<>();
        colors[start] = GREY;
        path.add(start);
        pending.add(new ArrayList<>(graph.getAdjacentDown(start)));
        while (!path.isEmpty()) {
            List<Integer> next = pending.get(pending.size() - 1);
            if (next.isEmpty()) {
                // All neighbours are tried, so the vertex leaves the path for good.
                colors[path.remove(path.size() - 1)] = BLACK;
                pending.remove(pending.size() - 1);
                continue;
            }
            int vertex = next.remove(next.size() - 1);
            // An edge back to a vertex on the current path closes a cycle that vertex lies on.
            if (colors[vertex] == GREY) {
                return vertex;
            }
            if (colors[vertex] == WHITE) {
                colors[vertex] = GREY;
                path.add(vertex);
                pending.add(new ArrayList<>(graph.getAdjacentDown(vertex)));
            }
        }
        return null;
    }

    /**
     * Levels of an acyclic graph (Kahn's order): each vertex sits one level below the deepest of
     * the vertices it reads.
     */
    public static List<Set<Integer>> topologicalSort(DirectedGraph graph) {
        // A vertex on a cycle, or below one, never reaches in-degree 0 and is in no level.
        // Example: with edges a to b, a to c and b to c, the levels are {a}, {b}, {c}.
        int size = graph.getSize();
        int[] inDegree = new int[size];
        for (int i = 0; i < size; i++) {
            for (Integer j : graph.getAdjacentDown(i)) {
                inDegree[j]++;
            }
        }
        List<Set<Integer>> levels = new ArrayList<>();
        Set<Integer> level = new HashSet<>();
        for (int i = 0; i < size; i++) {
            if (inDegree[i] == 0) {
                level.add(i);
            }
        }
        while (!level.isEmpty()) {
            levels.add(level);
            Set<Integer> nextLevel = new HashSet<>();
            for (Integer i : level) {
                for (Integer j : graph.getAdjacentDown(i)) {
                    // A vertex joins the next level only when its last incoming edge is removed.
                    if (--inDegree[j] == 0) {
                        nextLevel.add(j);
                    }
                }
            }
            level = nextLevel;
        }
        return levels;
    }
}
