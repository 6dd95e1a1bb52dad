package com.vaadin.grid;

import com.vaadin.data.util.BeanContainer;

import java.util.Arrays;
import java.util.Collection;

/**
 * A container of beans, in the order they are given, whose item ids are the
 * values of one of the bean properties. Used as the option container of the
 * selects of the grid.
 */
@SuppressWarnings("serial")
public class CollectionContainer<BEANTYPE> extends BeanContainer<Object, BEANTYPE> {

    private CollectionContainer(Class<? super BEANTYPE> type,
            String idPropertyName, Collection<? extends BEANTYPE> beans) {
        super(type);
        setBeanIdProperty(idPropertyName);
        addAll(beans);
    }

    /**
     * Creates a container of the given beans.
     * 
     * @param beans
     *            The beans, all of the class of the first one.
     * @param idPropertyName
     *            The bean property whose value is the item id of a bean.
     * @return A container holding the beans in their order.
     */
    public static <T> CollectionContainer<T> fromBeans(Collection<T> beans,
            String idPropertyName) {
        Class type = beans.isEmpty() ? Object.class : beans.iterator().next()
                .getClass();
        return new CollectionContainer<T>(type, idPropertyName, beans);
    }

    /**
     * Creates a container of the given beans.
     * 
     * @param beans
     *            The beans.
     * @param idPropertyName
     *            The bean property whose value is the item id of a bean.
     * @return A container holding the beans in their order.
     */
    public static <T> CollectionContainer<T> fromBeans(T[] beans,
            String idPropertyName) {
        return new CollectionContainer<T>(
                (Class<T>) beans.getClass().getComponentType(),
                idPropertyName, Arrays.asList(beans));
    }
}
