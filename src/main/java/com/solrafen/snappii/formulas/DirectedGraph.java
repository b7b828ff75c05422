package com.solrafen.snappii.formulas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Calculations as vertices (by index); an edge from i to j means j reads the value i produces.
 * Levels are filled by {@link GraphUtils#topologicalSort}: level 0 holds the vertices that read no
 * other, each later level only vertices whose inputs are all on earlier levels.
 */
public class DirectedGraph {
    private final List<Calculation> vertexes;
    private final List<Set<Integer>> adjacentDown;
    private final List<Set<Integer>> levels = new ArrayList<>();

    public DirectedGraph(List<Calculation> vertexes) {
        // The list is copied, so later changes by the caller cannot shift the vertex indices.
        this.vertexes = new ArrayList<>(vertexes);
        adjacentDown = new ArrayList<>(vertexes.size());
        // There is one empty edge set per vertex; addEdge needs "from" below getSize().
        for (int i = 0; i < vertexes.size(); i++) {
            adjacentDown.add(new HashSet<>());
        }
    }

    public int getSize() {
        return vertexes.size();
    }

    public Calculation getVertex(int index) {
        return vertexes.get(index);
    }

    public List<Calculation> getVertexes() {
        return Collections.unmodifiableList(vertexes);
    }

    public void addEdge(int from, int to) {
        // A set, so a repeated edge is stored once.
        adjacentDown.get(from).add(to);
    }

    /**
     * The vertices that read the value of this one.
     */
    public Set<Integer> getAdjacentDown(int index) {
        // This is the live set, not a copy: changes to it change the graph.
        return adjacentDown.get(index);
    }

    public void addLevels(List<Set<Integer>> levels) {
        // The levels are appended after any already held.
        this.levels.addAll(levels);
    }

    public List<Set<Integer>> getLevels() {
        // Returned directly, not as a copy.
        return levels;
    }

    public Set<Integer> getLevel(int index) {
        return levels.get(index);
    }

    public int getLevelsSize() {
        return levels.size();
    }
}
