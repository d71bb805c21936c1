// Stand-in of the platform's query-entity join (kd.bos.entity.list) for running the plugins here: rows of an entity joined to the main row where their field "on" equals the main row's field "to".
package kd.bos.entity.list;

public class JoinEntity {
    private final String alias;
    private final String entityName;
    private final String on;
    private final String to;

    public JoinEntity(String alias, String entityName, String on, String to) {
        this.alias = alias;
        this.entityName = entityName;
        this.on = on;
        this.to = to;
    }

    public String getAlias() {
        return alias;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getOn() {
        return on;
    }

    public String getTo() {
        return to;
    }
}
