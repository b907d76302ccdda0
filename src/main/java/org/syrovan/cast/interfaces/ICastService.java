package org.syrovan.cast.interfaces;

/**
 * Cast remote display services
 */
public interface ICastService {

    void dismissPresentation();
}
